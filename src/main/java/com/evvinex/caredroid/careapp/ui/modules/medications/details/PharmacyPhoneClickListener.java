/*
 * Routes a tap on the linked pharmacy phone number to the refill tab's onCallPharmacy. The span
 * position and value that were clicked are ignored, and the number dialled is read from the
 * medication.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.details;

import android.view.View;

import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;

class PharmacyPhoneClickListener implements SpannableTextView.ClickifyListener {

    private MedicationViewerTabRefillInfo refillInfo;

    PharmacyPhoneClickListener(MedicationViewerTabRefillInfo refillInfo) {
        this.refillInfo = refillInfo;
    }

    @Override
    public void onClick(View widget, int position, String value) {
        refillInfo.onCallPharmacy();
    }
}
