/*
 * Click listener guarded by ButterKnife's debouncing base against rapid repeat clicks; each
 * accepted click goes to the simulator's save-and-quit handler.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class ReferralSimulatorActivitySaveAndQuitButtonClickListener extends DebouncingOnClickListener {
    private ReferralSimulatorActivity activity;

    ReferralSimulatorActivitySaveAndQuitButtonClickListener(ReferralSimulatorActivity_ViewBinding binding,
            ReferralSimulatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doClick(View view) {
        this.activity.onSaveAndQuitButtonClicked();
    }
}
