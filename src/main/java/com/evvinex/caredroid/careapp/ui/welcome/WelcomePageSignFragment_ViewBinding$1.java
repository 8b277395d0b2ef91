package com.evvinex.caredroid.careapp.ui.welcome;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Forwards the password field's editor actions to the fragment.
 */
class WelcomePageSignFragment_ViewBinding$1 implements TextView.OnEditorActionListener {

    private WelcomePageSignFragment fragment;

    WelcomePageSignFragment_ViewBinding$1(WelcomePageSignFragment_ViewBinding viewBinding, WelcomePageSignFragment welcomePageSignFragment) {
        fragment = welcomePageSignFragment;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // The fragment's return value decides whether the action is consumed.
        return fragment.passwordEditorAction(view, actionId, event);
    }
}
