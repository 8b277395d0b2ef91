/*
 * Relays each checked-state change of the view it listens to into
 * WelcomePageSignFragment.enableSignButton, passing the new state unchanged, and keeps no state
 * besides the fragment reference.
 */
package com.evvinex.caredroid.careapp.ui.welcome;

import android.widget.CompoundButton;

class WelcomePageSignFragmentAarpCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    private WelcomePageSignFragment fragment;

    WelcomePageSignFragmentAarpCheckedChangeListener(WelcomePageSignFragment welcomePageSignFragment) {
        fragment = welcomePageSignFragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        fragment.enableSignButton(isChecked);
    }
}
