/*
 * Debounced click listener for the record button that forwards each accepted click to the
 * fragment's onRecordClicked; the binding argument is not stored, only the fragment.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class AdherenceReminderFragmentRecordClickListener
        extends DebouncingOnClickListener {
    private AdherenceReminderFragment target;

    AdherenceReminderFragmentRecordClickListener(AdherenceReminderFragment_ViewBinding binding, AdherenceReminderFragment fragment) {
        this.target = fragment;
    }
    
    @Override
    public void doClick(View view) {
        this.target.onRecordClicked();
    }
}
