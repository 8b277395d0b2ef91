/*
 * Camera preview callback that hands each preview frame's raw bytes straight to the fragment's
 * card-save filter step. The camera argument is not used.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card;

import android.hardware.Camera;

class CardScanFragmentCardSavePreviewCallback implements Camera.PreviewCallback {
    private CardScanFragment fragment;

    CardScanFragmentCardSavePreviewCallback(CardScanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        fragment.mCardSaveFilterStep.step(data);
    }
}
