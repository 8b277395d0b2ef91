/*
 * Debounced click listener for the snooze button that forwards each accepted click to the
 * fragment's OnSnoozeClicked; the binding argument is not stored, only the fragment.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class AdherenceReminderFragmentSnoozeClickListener
        extends DebouncingOnClickListener {
    private AdherenceReminderFragment target;

    AdherenceReminderFragmentSnoozeClickListener(AdherenceReminderFragment_ViewBinding binding, AdherenceReminderFragment fragment) {
        this.target = fragment;
    }
    
    @Override
    public void doClick(View view) {
        this.target.OnSnoozeClicked();
    }
}
