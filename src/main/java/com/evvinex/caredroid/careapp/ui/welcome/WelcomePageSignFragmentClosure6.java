package com.evvinex.caredroid.careapp.ui.welcome;

import android.widget.CompoundButton;

/**
 * Enables the sign button only while the checkbox is checked.
 */
class WelcomePageSignFragmentClosure6 implements CompoundButton.OnCheckedChangeListener {

    private WelcomePageSignFragment fragment;

    WelcomePageSignFragmentClosure6(WelcomePageSignFragment welcomePageSignFragment) {
        fragment = welcomePageSignFragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        fragment.enableSignButton(isChecked);
    }
}
