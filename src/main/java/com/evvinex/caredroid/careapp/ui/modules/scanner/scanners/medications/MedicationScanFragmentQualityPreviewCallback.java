/*
 * Forwards each camera preview frame to the fragment's quality-analysis filter step. Frames that
 * arrive while that step is null are dropped.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications;

import android.hardware.Camera;

class MedicationScanFragmentQualityPreviewCallback implements Camera.PreviewCallback {
    private MedicationScanFragment fragment;

    MedicationScanFragmentQualityPreviewCallback(MedicationScanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if(fragment.mQualityAnalyzisFilterStep != null) {
            fragment.mQualityAnalyzisFilterStep.step(data);
        }
    }
}
