/*
 * Click handler for the refill reminder text container. It calls refillReminderAddButtonClicked,
 * the same method the add button calls, so tapping the text acts like pressing add.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.common;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class MedicationRefillRemindersEditFragmentTextContainerClickListener extends DebouncingOnClickListener {

    private MedicationRefillRemindersEditFragment fragment;

    MedicationRefillRemindersEditFragmentTextContainerClickListener(MedicationRefillRemindersEditFragment_ViewBinding binding, MedicationRefillRemindersEditFragment target) {

        super();
        fragment = target;
    }

    @Override
    public void doClick(View view) {

        // Routes to the add-button handler rather than to a method of its own.
        fragment.refillReminderAddButtonClicked();
    }
}
