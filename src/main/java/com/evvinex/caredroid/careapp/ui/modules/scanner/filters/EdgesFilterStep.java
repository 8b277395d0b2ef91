/*
 * Locates the left and right edges of a cylinder in camera preview frames by handing each frame's
 * mapped buffer to the native CareVision locator. The locator also gets two portrait regions of
 * interest and camera intrinsics, all taken from a medications camera host at construction.
 * process fills one shared result object per frame and records any native failure as an error
 * instead of throwing. finished and cancelled then relay to the callback.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.filters;

import android.graphics.Rect;

import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.filters.common.FilterResult;
import com.evvinex.caredroid.careapp.ui.modules.scanner.filters.common.FilterStep;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications.MedicationsScanCameraHost;
import com.evvinex.carevision.CareVision;

import java.nio.ByteBuffer;
import java.util.Map;

public class EdgesFilterStep extends FilterStep<EdgesFilterStep.EdgesScanResult> {

    private static final String TAG = EdgesFilterStep.class.getSimpleName();

    /**
     * ROI for left edges localization
     */
    private final Rect mRoiLeft;

    /**
     * ROI for right edges localization
     */
    private final Rect mRoiRight;

    /**
     * Callback
     */
    EdgesFilterStep.Callback mCallback;

    /**
     * Result
     */
    private final EdgesScanResult mEdgesScanResult;

    /**
     * Static entry point to build the filter step
     */
    public static EdgesFilterStep builder(BaseScanCameraHost cameraHost, Callback callback) {
        // Construction fails with a ClassCastException unless the host is a
        // MedicationsScanCameraHost, because the constructor casts it.
        return new EdgesFilterStep(cameraHost, callback);
    }

    @Override
    public void terminate() {

    }

    @Override
    protected EdgesScanResult process(byte[] frame) {
        try {
            // The same result instance is refilled and returned for every frame, so a result kept
            // from an earlier frame changes under its holder.
            mEdgesScanResult.mFrame = frame;
            // Cleared first so an error from a previous frame is not reported for this one.
            mEdgesScanResult.mError = null;

            final Map<byte[], ByteBuffer> mByteBufferMapping = mCameraHost.getByteBufferMapping();
            // Only frames registered in the host's buffer mapping are analysed; for any other
            // frame the edges keep whatever the last run left, and no error is set.
            if (mByteBufferMapping.containsKey(frame)) {
                int previewFormat = mCameraHost.getPreviewFormat();
                ByteBuffer mCompressedFrameBuffer = mByteBufferMapping.get(frame);
                int previewBufferSize = mCameraHost.getPreviewBufferSize();
                // Fixed to portrait, matching the portrait regions of interest taken from the
                // host.
                boolean isPortraitMode = true;
                int ret = 0;
                if ((ret = CareVision.nativeCylinderLocate(previewFormat, mCompressedFrameBuffer, previewBufferSize, isPortraitMode,
                        mPreviewWidth, mPreviewHeight, mRoiLeft, mRoiRight, mEdgesScanResult.mIntrinsics, mEdgesScanResult.mEdges)) != CareVision.RESULT_CS_SUCCESS) {
                    // Any non-success code becomes an exception, so the catch below stores it on
                    // the result with the code in its message.
                    throw new Exception("Failed to execute nativeCylinderLocate(): ret=" + ret);
                }
            }
        } catch (Exception e) {
            mEdgesScanResult.mError = e;
        }
        return mEdgesScanResult;
    }

    @Override
    protected void finished(EdgesScanResult result) {
        // mCallback is never null here, because the constructor substitutes the no-op fallback
        // when none is given.
        mCallback.onEdgesAnalysisDone(result);
    }

    @Override
    protected void cancelled() {
        mCallback.onEdgesAnalysisCancelled();
    }

    //
    // Private
    //

    //
    // Constructor: we need the settings BASED ON the scan mode (preview size, etc.)
    //
    private EdgesFilterStep(BaseScanCameraHost cameraHost, EdgesFilterStep.Callback callback) {
        super(cameraHost);

        mRoiLeft = ((MedicationsScanCameraHost) mCameraHost).mPortraitRoiLeft;
        mRoiRight = ((MedicationsScanCameraHost) mCameraHost).mPortraitRoiRight;

        // set a null callback if none is defined
        mCallback = (callback != null ? callback : Callback.Fallback.INSTANCE);

        // camera intrinsics used by the cylinder localization
        mEdgesScanResult = new EdgesScanResult();
        mEdgesScanResult.mIntrinsics.mFu = ((MedicationsScanCameraHost) mCameraHost).getNormalizedFocalLengthXFov();
        mEdgesScanResult.mIntrinsics.mFv = ((MedicationsScanCameraHost) mCameraHost).getNormalizedFocalLengthYFov();
        // The principal point is the centre of the host's camera rectangle; a 1280x720 rectangle
        // gives mU0 = 640 and mV0 = 360.
        mEdgesScanResult.mIntrinsics.mU0 = (float) ((MedicationsScanCameraHost) mCameraHost).getCameraRect().width() / 2.0f;
        mEdgesScanResult.mIntrinsics.mV0 = (float) ((MedicationsScanCameraHost) mCameraHost).getCameraRect().height() / 2.0f;
    }

    //
    // Result
    //
    public class EdgesScanResult extends FilterResult {
        public Exception mError;
        public CareVision.Intrinsics mIntrinsics = new CareVision.Intrinsics();
        public CareVision.CylinderEdges mEdges = new CareVision.CylinderEdges();
    }

    /**
     * Callback
     */
    public static interface Callback {
        /**
         * Called whenever a pack edges analyzis is done
         *
         * @param result - the result class
         */
        void onEdgesAnalysisDone(EdgesScanResult result);

        /**
         * Called when a pack edges analyzis is cancelled
         */
        void onEdgesAnalysisCancelled();

        /**
         * Fallback callback
         */
        final class Fallback implements Callback {
            /**
             * Shared no-op instance used when no callback is given, so the step can always call
             * through mCallback.
             */
            public static final Callback INSTANCE = new Callback.Fallback();

            @Override
            public final void onEdgesAnalysisDone(EdgesScanResult result) {
            }

            @Override
            public final void onEdgesAnalysisCancelled() {
            }
        }
    }
}
