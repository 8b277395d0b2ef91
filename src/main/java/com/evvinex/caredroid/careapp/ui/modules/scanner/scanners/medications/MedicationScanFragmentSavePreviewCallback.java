/*
 * Forwards each camera preview frame to the fragment's save filter step. That step has no null
 * check, so it must be set before this callback gets frames.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications;

import android.hardware.Camera;

class MedicationScanFragmentSavePreviewCallback implements Camera.PreviewCallback {
    private MedicationScanFragment fragment;

    MedicationScanFragmentSavePreviewCallback(MedicationScanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        fragment.mMedicationScanSaveFilterStep.step(data);
    }
}
