/*
 * Click handler for the refill reminder delete icon. Each click, debounced by the ButterKnife base
 * class, calls the fragment's deleteRefillReminderClicked.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.common;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class MedicationRefillRemindersEditFragmentDeleteIconClickListener extends DebouncingOnClickListener {

    private MedicationRefillRemindersEditFragment fragment;

    MedicationRefillRemindersEditFragmentDeleteIconClickListener(MedicationRefillRemindersEditFragment_ViewBinding binding, MedicationRefillRemindersEditFragment target) {

        super();
        // Only the fragment is kept; the binding argument is not stored.
        fragment = target;
    }

    @Override
    public void doClick(View view) {

        fragment.deleteRefillReminderClicked();
    }
}
