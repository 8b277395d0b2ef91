package com.evvinex.caredroid.careapp.ui.modules.scanner.filters;

import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.filters.common.FilterResult;
import com.evvinex.caredroid.careapp.ui.modules.scanner.filters.common.FilterStep;
import com.evvinex.carevision.CareVision;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter step that grades each frame's sharpness and decides from a running average whether the
 * focus is good enough to chain the next analysis.
 */
public class FocusQualityFilterStep extends FilterStep<FocusQualityFilterStep.ImageQualityResult> {

    /**
     * Count of qualities to be analyzed before reporting an average
     */
    private static final int MAX_AVERAGE_COUNT = 5;

    /**
     * The Callback that is called when the analysis is done
     */
    FocusQualityFilterStep.Callback mCallback;

    /**
     * The average quality that is updated every {@value #MAX_AVERAGE_COUNT} qualities
     * and reported as a feedback to the UI
     */
    private final CareVision.ImageQuality mAverageQuality;

    /**
     * List of {@link CareVision.ImageQuality} to compute the average upon gathered on every Filter
     * completed step, and saved for next analysis run
     */
    private List<CareVision.ImageQuality> mAverageQualityList;

    /**
     * The sharpness grade threshold to define as sharp focus
     */
    private int mSharpnessGradeThreshold;

    /**
     * Static entry point to build the filter step
     */
    public static FocusQualityFilterStep builder(BaseScanCameraHost cameraHost, Callback callback) {
        return new FocusQualityFilterStep(cameraHost, callback);
    }

    @Override
    public void terminate() {

    }

    //
    // Private
    //

    //
    // Constructor: we need the settings BASED ON the scan mode (preview size, etc.)
    //
    protected FocusQualityFilterStep(BaseScanCameraHost cameraHost, Callback callback) {
        // The threshold is read once at construction, so later changes to it do not affect this
        // step.
        super(cameraHost);
        mAverageQuality = new CareVision.ImageQuality();
        mAverageQualityList = new ArrayList<CareVision.ImageQuality>();
        mSharpnessGradeThreshold = CareVision.ImageQuality.getSharpnessGradeThreshold();
        // set a null callback if none is defined
        mCallback = (callback != null ? callback : Callback.FALLBACK);
    }

    @Override
    protected ImageQualityResult process(byte[] frame) {

        // initialize the result
        final ImageQualityResult result = new ImageQualityResult(frame);

        // set the current average quality, though it may not be updated during the assignation
        result.mAverageImageQuality = mAverageQuality;

        // analyze the current frame's quality
        result.mImageQuality = CareVision.nativeFocusAnalyzisWithByteArray(mCameraHost.getPreviewFormat(), frame,
                mCameraHost.getPreviewBufferSize(), mPreviewWidth, mPreviewHeight, mRoiX, mRoiY, mRoiWidth, mRoiHeight);

        // check the size of the quality list to see if it must be cleared for the average update
        int previousFocusPictureCount = mAverageQualityList.size();
        // The list fills for 5 frames. The sixth frame averages those 5, clears the list and is
        // not added itself, so the average is refreshed every sixth frame.
        if (MAX_AVERAGE_COUNT > previousFocusPictureCount) {
            // an average must be computed for next filter if available, so save the current quality
            mAverageQualityList.add(result.mImageQuality);
        } else {
            // compute the average sharpness using arithmetic sum
            double exactAverageSharpnessGrade = 0;
            for (CareVision.ImageQuality thisQuality : mAverageQualityList) {
                exactAverageSharpnessGrade += thisQuality.mSharpnessGrade;
            }
            // The divisor is always MAX_AVERAGE_COUNT here, never zero. Example: grades 10, 12,
            // 14, 11, 13 sum to 60, so the average is 12, with fractions truncated by the int
            // cast.
            mAverageQuality.mSharpnessGrade = (int) (exactAverageSharpnessGrade / previousFocusPictureCount);
            // clear the focus list since it was utilized
            mAverageQualityList.clear();
        }

        // return
        return result;
    }

    @Override
    protected void finished(ImageQualityResult result) {
        // update the result with the average focus estimation if any average is available
        result.mIsAverageFocusEstimationIsGood = !CareVision.ImageQuality.isOutOfFocus(mAverageQuality.mSharpnessGrade, mSharpnessGradeThreshold);
        // notify a complete pass to the filters pipeline
        setChainNextAnalyzisIfNeeded(result.mIsAverageFocusEstimationIsGood);
        // notify and report result
        mCallback.onQualityAnalysisDone(result);
    }

    @Override
    protected void cancelled() {
        mCallback.onQualityAnalysisCancelled();
    }

    //
    // Defines the results for an image quality filter step
    //
    public class ImageQualityResult extends FilterResult {
        /**
         * mAverageImageQuality is the shared average object, so its value changes whenever a later
         * average is computed.
         */
        public CareVision.ImageQuality mImageQuality;
        public CareVision.ImageQuality mAverageImageQuality;
        public boolean mIsAverageFocusEstimationIsGood;

        /**
         * Constructor
         */
        public ImageQualityResult(byte[] frame) {
            super(frame);
        }
    }

    /**
     * Callback for the image quality analysis
     */
    public static interface Callback {
        /**
         * Called whenever an image quality analysis is done
         *
         * @param result - the result class
         */
        void onQualityAnalysisDone(ImageQualityResult result);

        /**
         * Called when an image quality analysis is cancelled
         */
        void onQualityAnalysisCancelled();

        // Fallback callback
        static final Callback FALLBACK = new Callback() {

            @Override
            public final void onQualityAnalysisDone(ImageQualityResult result) {
            }

            @Override
            public final void onQualityAnalysisCancelled() {
            }
        };
    }
}
