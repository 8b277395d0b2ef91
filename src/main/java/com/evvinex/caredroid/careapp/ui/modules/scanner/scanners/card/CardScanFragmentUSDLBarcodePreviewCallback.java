/*
 * Camera preview callback that passes each preview frame's raw bytes to the fragment's USDL
 * barcode filter step, ignoring the camera argument.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card;

import android.hardware.Camera;

class CardScanFragmentUSDLBarcodePreviewCallback implements Camera.PreviewCallback {
    private CardScanFragment fragment;

    CardScanFragmentUSDLBarcodePreviewCallback(CardScanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        fragment.mUSDLBarcodeFilterStep.step(data);
    }
}
