package com.evvinex.caredroid.careapp.ui.modules.scanner.filters;

import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.filters.common.FilterStep;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanInfo;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanResult;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanInfo;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSession;

import java.util.ArrayList;

/**
 * Filter step that saves the current frame as the scan for one card side, replacing any earlier
 * scan of that side.
 */
public class CardSaveFilterStep extends FilterStep<CardScanResult> {

    // callback
    CardSaveFilterStep.Callback mCallback = Callback.FALLBACK;

    // the current scan side
    CardScanInfo.Side mCurrentSide;

    // prevent creation of this component using new
    private CardSaveFilterStep(BaseScanCameraHost cameraHost, CardSaveFilterStep.Callback callback) {
        // A null callback is replaced with FALLBACK so the callbacks below need no null checks.
        super(cameraHost);
        // set a null callback if none is defined
        mCallback = (callback != null ? callback : Callback.FALLBACK);
    }

    /**
     * Static entry point to build the filter step
     */
    public static CardSaveFilterStep builder(BaseScanCameraHost cameraHost, CardSaveFilterStep.Callback callback) {
        return new CardSaveFilterStep(cameraHost, callback);
    }

    public CardScanInfo.Side getScanSide() {
        return mCurrentSide;
    }

    /**
     * Must be set before process() runs, because the side is used both to find the scan to replace
     * and to tag the new one.
     */
    public void setScanSide(CardScanInfo.Side scanSide) {
        this.mCurrentSide = scanSide;
    }

    @Override
    public void terminate() {

    }

    @Override
    protected CardScanResult process(byte[] frame) {
        CardScanResult result = new CardScanResult();

        // Save the frame state to a scan within the session
        try {
            // With no session, nothing is saved and the result has no scan info and no error.
            ScanSession scanSession = mCameraHost.getScanSessionManager().getSession();
            if (scanSession != null) {
                ArrayList<ScanInfo> infoList = scanSession.getScanInfoList();
                if (infoList != null) {
                    // remove the first card that has the same side
                    for (ScanInfo s : infoList) {
                        // Every entry is cast to CardScanInfo; any other ScanInfo type throws here
                        // and ends up in mError below.
                        CardScanInfo c = (CardScanInfo) s;
                        if (mCurrentSide == c.getSide()) {
                            scanSession.removeScan(c);
                            // Stops after the first match, which also avoids iterating further
                            // over the list removeScan() just modified.
                            break;
                        }
                    }
                }

                // add the scan for the current insurance card
                result.mCurrentFrame = frame;
                // The frame is stored on the result before the call, so addInsuranceScan() can
                // read it from the result.
                result.mScanInfo = scanSession.addInsuranceScan(mCameraHost, mCurrentSide, result);
            }
        } catch (Exception e) {
            // Any failure while saving is reported through the result, not thrown, and the scan
            // info is cleared so callers see no partial save.
            result.mError = e;
            result.mScanInfo = null;
        }

        return result;
    }

    @Override
    protected void finished(CardScanResult result) {
        mCallback.onSavePictureDone(result);
    }

    @Override
    protected void cancelled() {
        mCallback.onSavePictureCancelled();
    }

    //
    // Callback
    //

    public static interface Callback {

        /**
         * Called whenever a scan is saved
         *
         * @param result - the result class
         */
        void onSavePictureDone(CardScanResult result);

        /**
         * Called when a scan is cancelled
         */
        void onSavePictureCancelled();

        // Fallback callback
        static final Callback FALLBACK = new Callback() {

            @Override
            public final void onSavePictureDone(CardScanResult result) {
            }


            @Override
            public final void onSavePictureCancelled() {
            }
        };
    }
}
