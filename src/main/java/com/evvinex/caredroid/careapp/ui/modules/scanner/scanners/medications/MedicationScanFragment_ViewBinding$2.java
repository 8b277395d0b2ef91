package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Click handler for the type-instead option, with the same debouncing as the shutter handler.
 */
class MedicationScanFragment_ViewBinding$2 extends DebouncingOnClickListener {
    private MedicationScanFragment fragment;

    MedicationScanFragment_ViewBinding$2(MedicationScanFragment_ViewBinding binding,MedicationScanFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void doClick(View view) {
        fragment.onTypeInsteadButtonClicked();
    }
}
