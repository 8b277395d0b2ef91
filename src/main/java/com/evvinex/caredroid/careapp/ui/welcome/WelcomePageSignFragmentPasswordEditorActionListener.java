/*
 * Forwards editor actions from the password field to WelcomePageSignFragment.passwordEditorAction,
 * passing the same view, action id and key event. It returns the fragment's answer as the consumed
 * flag.
 */
package com.evvinex.caredroid.careapp.ui.welcome;

import android.view.KeyEvent;
import android.widget.TextView;

class WelcomePageSignFragmentPasswordEditorActionListener implements TextView.OnEditorActionListener {

    private WelcomePageSignFragment fragment;

    WelcomePageSignFragmentPasswordEditorActionListener(WelcomePageSignFragment_ViewBinding viewBinding, WelcomePageSignFragment welcomePageSignFragment) {
        fragment = welcomePageSignFragment;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        return fragment.passwordEditorAction(view, actionId, event);
    }
}
