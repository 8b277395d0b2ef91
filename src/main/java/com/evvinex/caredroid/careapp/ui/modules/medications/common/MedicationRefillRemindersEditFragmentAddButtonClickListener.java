/*
 * Click handler for the refill reminder add button. Each click, debounced by the ButterKnife base
 * class, calls the fragment's refillReminderAddButtonClicked.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.common;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class MedicationRefillRemindersEditFragmentAddButtonClickListener extends DebouncingOnClickListener {

    private MedicationRefillRemindersEditFragment fragment;

    MedicationRefillRemindersEditFragmentAddButtonClickListener(MedicationRefillRemindersEditFragment_ViewBinding binding, MedicationRefillRemindersEditFragment target) {

        super();
        // Only the fragment is kept; the binding argument is not stored.
        fragment = target;
    }

    @Override
    public void doClick(View view) {

        fragment.refillReminderAddButtonClicked();
    }
}
