/*
 * Turns a debounced tap on the order-refill button root into a call to the medication info tab's
 * refill handler; the clicked view itself is not passed on.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.details;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class MedicationViewerTabMedInfoRefillClickListener extends DebouncingOnClickListener {
    private MedicationViewerTabMedInfo medInfo;

    MedicationViewerTabMedInfoRefillClickListener(MedicationViewerTabMedInfo_ViewBinding viewbinding, MedicationViewerTabMedInfo target) {
        this.medInfo = target;
    }

    @Override
    public void doClick(View view) {
        medInfo.onRefillClickAsked();
    }
}
