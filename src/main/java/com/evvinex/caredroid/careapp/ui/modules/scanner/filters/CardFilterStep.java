package com.evvinex.caredroid.careapp.ui.modules.scanner.filters;

import android.graphics.Rect;
import android.graphics.RectF;

import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.filters.common.FilterResult;
import com.evvinex.caredroid.careapp.ui.modules.scanner.filters.common.FilterStep;
import com.evvinex.carevision.CareVision;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

/**
 * Filter step that looks for an insurance card in a preview frame by checking the largest detected
 * rectangle against a fixed aspect ratio.
 */
public class CardFilterStep extends FilterStep<CardFilterStep.CardFilterResult> {

    private final static String TAG = CardFilterStep.class.getCanonicalName();

    // expected card aspect ratio (height / width)
    static final double mInsuranceCardAspectRatio = 0.5943661971830986;

    // callback
    CardFilterStep.Callback mCallback = Callback.FALLBACK;

    /**
     * Static entry point to build the filter step
     */
    public static CardFilterStep builder(BaseScanCameraHost cameraHost, Callback callback) {
        return new CardFilterStep(cameraHost, callback);
    }

    @Override
    public void terminate() {

    }

    //
    // Constructor: we need the settings BASED ON the scan mode (preview size, etc.)
    //
    protected CardFilterStep(BaseScanCameraHost cameraHost, CardFilterStep.Callback callback) {
        // A null callback is replaced with FALLBACK so finished() and cancelled() can call
        // mCallback without checks.
        super(cameraHost);
        // set a null callback if none is defined
        mCallback = (callback != null ? callback : Callback.FALLBACK);
    }

    @Override
    protected CardFilterResult process(byte[] frame) {

        // initialize the result
        final CardFilterResult result = new CardFilterResult(frame);

        // Starts false so any early exit (unknown frame, no rectangles, empty rectangle) reports
        // no match.
        result.mIsMatch = false;

        // get the byte buffer
        Map<byte[], ByteBuffer> byteBufferMapping = mCameraHost.getByteBufferMapping();
        // Native detection needs the direct ByteBuffer registered for this frame; a frame with no
        // mapping is reported as no match.
        if (byteBufferMapping.containsKey(frame)) {
            int previewFormat = mCameraHost.getPreviewFormat();
            ByteBuffer buffer = byteBufferMapping.get(frame);
            int previewBufferSize = mCameraHost.getPreviewBufferSize();
            List<Rect> rectangleList = CareVision.nativeCardScan(previewFormat, buffer,
                    previewBufferSize, mPreviewWidth, mPreviewHeight);
            if (rectangleList != null && rectangleList.size() > 0) {
                // keep the largest rectangle
                RectF largestRectangle = result.mMatchRect;
                largestRectangle.set(0, 0, 0, 0);
                for (Rect r : rectangleList) {
                    // Compares areas; on equal areas the earlier rectangle is kept.
                    if (r.width() * r.height() > largestRectangle.width() * largestRectangle.height()) {
                        largestRectangle.set(r);
                    }
                }

                double previewWidth = largestRectangle.width();
                double previewHeight = largestRectangle.height();
                // Guards the division below against a zero width and skips degenerate rectangles.
                if (previewWidth > 0 && previewHeight > 0) {
                    double aspectRatio = previewHeight / previewWidth;
                    double scale = 1.0;
                    double scaledAspectRatio = aspectRatio / (mInsuranceCardAspectRatio * scale);
                    // The floor is 1 only when the ratio lies between 1x and just under 2x the
                    // expected card ratio. Example: a 200x120 box gives 0.6 / 0.594 = 1.009, a
                    // match; a 200x100 box gives 0.5 / 0.594 = 0.84, no match.
                    double diff = Math.floor(scaledAspectRatio);
                    if (diff == 1) {
                        result.mIsMatch = true;
                    }
                }
            }
        }

        // return
        return result;
    }

    @Override
    protected void finished(CardFilterResult result) {
        // Always called with the last processed result, including no-match results.
        mCallback.onCardScanDone(result.mIsMatch, result);
    }

    @Override
    protected void cancelled() {
        mCallback.onCardScanCancelled();
    }

    //
    // Defines the results for a card filter step
    //
    static final public class CardFilterResult extends FilterResult {
        /**
         * mMatchRect holds the largest rectangle even when mIsMatch is false.
         */
        public boolean mIsMatch;
        public final RectF mMatchRect = new RectF();

        /**
         * Constructor
         */
        public CardFilterResult(byte[] frame) {
            super(frame);
        }
    }

    /**
     * Callback
     */
    public static interface Callback {
        /**
         * Called whenever a scan is performed
         *
         * @param isMatch - is there a card in the preview?
         * @param result  - the result class
         */
        void onCardScanDone(boolean isMatch, CardFilterResult result);

        /**
         * Called when a scan is cancelled
         */
        void onCardScanCancelled();

        // Fallback callback
        static final Callback FALLBACK = new Callback() {

            @Override
            public final void onCardScanDone(boolean isMatch, CardFilterResult result) {
            }

            @Override
            public final void onCardScanCancelled() {
            }
        };
    }
}
