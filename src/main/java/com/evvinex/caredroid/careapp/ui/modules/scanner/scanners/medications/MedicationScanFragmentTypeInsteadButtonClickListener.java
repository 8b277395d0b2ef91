/*
 * Forwards clicks on the type-instead option to
 * MedicationScanFragment.onTypeInsteadButtonClicked(). As a Butter Knife
 * DebouncingOnClickListener, it runs doClick once for a burst of rapid taps.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class MedicationScanFragmentTypeInsteadButtonClickListener extends DebouncingOnClickListener {
    private MedicationScanFragment fragment;

    MedicationScanFragmentTypeInsteadButtonClickListener(MedicationScanFragment_ViewBinding binding,MedicationScanFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void doClick(View view) {
        fragment.onTypeInsteadButtonClicked();
    }
}
