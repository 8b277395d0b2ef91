/*
 * Debounced click listener attached to the subheading text view that forwards each accepted click
 * to the fragment's onShowMissedDosesClicked; only the fragment is stored, not the binding
 * argument.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class AdherenceReminderFragmentShowMissedDosesClickListener
        extends DebouncingOnClickListener {
    private AdherenceReminderFragment target;

    AdherenceReminderFragmentShowMissedDosesClickListener(AdherenceReminderFragment_ViewBinding binding, AdherenceReminderFragment fragment) {
        this.target = fragment;
    }
    
    @Override
    public void doClick(View view) {
        this.target.onShowMissedDosesClicked();
    }
}
