/*
 * Forwards a debounced click on the call-your-pharmacist view to onCallPharmacy of the refill tab
 * it was built with, which logs the tap and dials the pharmacy.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.details;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class CallPharmacistClickListener extends DebouncingOnClickListener {

    private MedicationViewerTabRefillInfo refillInfo;

    CallPharmacistClickListener(MedicationViewerTabRefillInfo_ViewBinding binding, MedicationViewerTabRefillInfo refillInfo) {
        this.refillInfo = refillInfo;
    }

    @Override
    public void doClick(View v) {
        refillInfo.onCallPharmacy();
    }
}
