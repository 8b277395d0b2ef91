/*
 * Runs barcode detection from the Google Play Services vision library, limited to PDF417, on
 * camera preview frames and reports whether any barcodes were found. Each frame's mapped buffer is
 * wrapped into a vision Frame with a running id and a timestamp relative to the step's creation.
 * The detections go into one reused result object, and finished passes that object to the
 * callback. terminate releases the detector.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.filters;

import android.os.SystemClock;
import android.util.SparseArray;

import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.filters.common.FilterResult;
import com.evvinex.caredroid.careapp.ui.modules.scanner.filters.common.FilterStep;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.nio.ByteBuffer;
import java.util.Map;

public class GoogleVisionBarcodeFilterStep extends FilterStep<GoogleVisionBarcodeFilterStep.GoogleVisionResult> {

    private static final String TAG = GoogleVisionBarcodeFilterStep.class.getSimpleName();

    /**
     * Callback interface
     */
    public static interface Callback {

        /**
         * Called whenever a barcode analysis is done
         *
         * @param foundBarcodes boolean
         * @param result        - the analysis result
         */
        void onBarcodeAnalysisDone(boolean foundBarcodes, GoogleVisionResult result);

        /**
         * Called when an analysis is cancelled
         */
        void onBarcodeAnalysisCancelled();

        // Fallback callback
        static final GoogleVisionBarcodeFilterStep.Callback FALLBACK = new GoogleVisionBarcodeFilterStep.Callback() {

            @Override
            public final void onBarcodeAnalysisDone(final boolean foundBarcodes, final GoogleVisionResult result) {
            }

            @Override
            public final void onBarcodeAnalysisCancelled() {
            }
        };
    }

    /**
     * Detector of Google
     */
    private BarcodeDetector mDetector;

    /**
     * Incremental id within the processing
     */
    private int mFrameId;

    /**
     * Start time
     */
    private long mStartTimeMillis;

    /**
     * The callback, set at creation
     */
    private GoogleVisionBarcodeFilterStep.Callback mCallback = GoogleVisionBarcodeFilterStep.Callback.FALLBACK;

    /**
     * the unique result class reused for each analysis
     */
    private GoogleVisionResult mGoogleVisionResult;

    /**
     * Result class
     */
    public static class GoogleVisionResult extends FilterResult {

        /**
         * Barcodes
         */
        private SparseArray<Barcode> mBarcodes;

        /**
         * Constructor without parameters
         */
        public GoogleVisionResult() {
            // Starts with no frame; process attaches the current frame through setFrame before
            // each detection.
            this(null);
        }

        /**
         * Constructor
         */
        public GoogleVisionResult(byte[] frame) {
            super(frame);
        }

        public SparseArray<Barcode> getBarcodes() {
            return mBarcodes;
        }
    }

    protected GoogleVisionBarcodeFilterStep(BaseScanCameraHost cameraHost, GoogleVisionBarcodeFilterStep.Callback callback) {
        super(cameraHost);
        // detector restricted to PDF417 barcodes
        mDetector = new BarcodeDetector.Builder(cameraHost.getContext()
                .getApplicationContext())
                .setBarcodeFormats(Barcode.PDF417)
                .build();
        mFrameId = 0;
        // Reference point for frame timestamps: a frame processed 250 ms after construction is
        // stamped 250.
        mStartTimeMillis = SystemClock.elapsedRealtime();
        // set the callback
        mCallback = callback;
        // One result instance serves every frame, so its frame and barcodes are overwritten on
        // each call to process.
        mGoogleVisionResult = new GoogleVisionResult();
    }

    @Override
    protected GoogleVisionResult process(byte[] frame) {

        mGoogleVisionResult.setFrame(frame);

        Map<byte[], ByteBuffer> byteBufferMapping = mCameraHost.getByteBufferMapping();
        // Frames without a registered buffer skip detection. The frame reference is already
        // updated, but the barcodes from the last detected frame stay in the result.
        if (byteBufferMapping.containsKey(frame)) {
            ByteBuffer buffer = byteBufferMapping.get(frame);
            Frame dgvFrame = new Frame.Builder()
                    .setImageData(buffer, mPreviewWidth, mPreviewHeight, mCameraHost.getPreviewFormat())
                    .setId(mFrameId)
                    .setTimestampMillis(SystemClock.elapsedRealtime() - mStartTimeMillis)
                    .build();
            // Requires that terminate has not run yet, since terminate nulls mDetector.
            mGoogleVisionResult.mBarcodes = mDetector.detect(dgvFrame);
            // The id advances only when a frame was actually handed to the detector, so ids stay
            // consecutive across detected frames.
            mFrameId++;
        }
        return mGoogleVisionResult;
    }

    @Override
    protected void finished(GoogleVisionResult result) {
        // notify a complete pass to the filters pipeline
        this.setChainNextAnalyzisIfNeeded(true);
        // The chain is signalled with true on every pass, whether or not barcodes were found; the
        // callback gets foundBarcodes true only for a non-null, non-empty array.
        if (result != null) {
            boolean foundBarcodes = result.mBarcodes != null && result.mBarcodes.size() > 0;
            mCallback.onBarcodeAnalysisDone(foundBarcodes, result);
        }
    }

    @Override
    protected void cancelled() {
        mCallback.onBarcodeAnalysisCancelled();
    }

    @Override
    public void terminate() {
        // The null check and reset make repeated terminate calls release the detector only once.
        if (mDetector != null) {
            mDetector.release();
            mDetector = null;
        }
    }
}
