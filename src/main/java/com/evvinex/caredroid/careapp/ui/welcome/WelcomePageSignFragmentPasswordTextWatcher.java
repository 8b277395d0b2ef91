/*
 * After each edit it sets the show-password button visible when the password field's
 * getTrimmedText is non-empty, and GONE otherwise.
 */
package com.evvinex.caredroid.careapp.ui.welcome;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import com.evvinex.caredroid.careapp.ui.utils.SimpleTextWatcher;

class WelcomePageSignFragmentPasswordTextWatcher extends SimpleTextWatcher {

    /**
     * Fragment.
     */
    private WelcomePageSignFragment fragment;

    WelcomePageSignFragmentPasswordTextWatcher(WelcomePageSignFragment welcomePageSignFragment) {
        super();
        fragment = welcomePageSignFragment;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The view binding's unbind sets both of these fields to null, so this guard turns a late
        // text event into a no-op.
        if (fragment.mPasswordEditView != null && fragment.mShowPasswordButton != null) {
            fragment.mShowPasswordButton.setVisibility(!TextUtils.isEmpty(fragment.mPasswordEditView.getTrimmedText()) ? View.VISIBLE : View.GONE);
        }
    }
}
