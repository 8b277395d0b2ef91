/*
 * Passes a tap on a clickable span of a SpannableTextView to the fragment's
 * onContactPharmacyClicked, ignoring the widget, span start and text it receives.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.view.View;

import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;

class MedicationEditFragmentContactPharmacistClickListener implements SpannableTextView.ClickifyListener {

    /**
     * Reference to the parent fragment
     */
    private MedicationEditFragment fragment;

    MedicationEditFragmentContactPharmacistClickListener(MedicationEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View widget, int start, String text) {
        fragment.onContactPharmacyClicked();
    }
}
