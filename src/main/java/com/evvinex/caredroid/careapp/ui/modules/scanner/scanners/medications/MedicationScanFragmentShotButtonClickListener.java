/*
 * Forwards clicks on the medication scan shutter control to the fragment's
 * onShotButtonClickAsked(). The Butter Knife debouncing base class drops rapid repeat taps, so the
 * fragment sees one call per burst.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class MedicationScanFragmentShotButtonClickListener extends DebouncingOnClickListener {
    private MedicationScanFragment fragment;

    MedicationScanFragmentShotButtonClickListener(MedicationScanFragment_ViewBinding binding,MedicationScanFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void doClick(View view) {
        fragment.onShotButtonClickAsked();
    }
}
