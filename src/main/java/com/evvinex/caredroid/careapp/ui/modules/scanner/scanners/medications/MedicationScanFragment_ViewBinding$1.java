package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Click handler for the shutter root. The debouncing base class drops clicks that arrive too close
 * to one already being handled.
 */
class MedicationScanFragment_ViewBinding$1 extends DebouncingOnClickListener {
    private MedicationScanFragment fragment;

    MedicationScanFragment_ViewBinding$1(MedicationScanFragment_ViewBinding binding,MedicationScanFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void doClick(View view) {
        fragment.onShotButtonClickAsked();
    }
}
