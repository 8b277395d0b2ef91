/*
 * Debounced click listener for the take-all-doses view that forwards each accepted click to the
 * fragment's onTakeAllClicked; the binding argument is not stored, only the fragment.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class AdherenceReminderFragmentTakeAllClickListener
        extends DebouncingOnClickListener {
    private AdherenceReminderFragment target;

    AdherenceReminderFragmentTakeAllClickListener(AdherenceReminderFragment_ViewBinding binding, AdherenceReminderFragment fragment) {
        this.target = fragment;
    }
    
    @Override
    public void doClick(View view) {
        this.target.onTakeAllClicked();
    }
}
