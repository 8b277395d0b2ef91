/*
 * Sends clicks on the show-password button to WelcomePageSignFragment.showPasswordCheckChanged.
 * ButterKnife's DebouncingOnClickListener base filters rapid repeated clicks before doClick is
 * reached.
 */
package com.evvinex.caredroid.careapp.ui.welcome;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class WelcomePageSignFragmentShowPasswordClickListener extends DebouncingOnClickListener {

    private WelcomePageSignFragment fragment;

    WelcomePageSignFragmentShowPasswordClickListener(WelcomePageSignFragment_ViewBinding viewBinding, WelcomePageSignFragment welcomePageSignFragment) {
        super();
        fragment = welcomePageSignFragment;
    }

    @Override
    public void doClick(View view) {
        fragment.showPasswordCheckChanged();
    }
}
