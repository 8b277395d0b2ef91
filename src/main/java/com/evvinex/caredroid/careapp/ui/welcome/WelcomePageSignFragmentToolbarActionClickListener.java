/*
 * Passes clicks on the toolbar action view to WelcomePageSignFragment.handleToolbarAction. It
 * inherits DebouncingOnClickListener's filtering of rapid repeated clicks.
 */
package com.evvinex.caredroid.careapp.ui.welcome;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class WelcomePageSignFragmentToolbarActionClickListener extends DebouncingOnClickListener {

    private WelcomePageSignFragment fragment;

    WelcomePageSignFragmentToolbarActionClickListener(WelcomePageSignFragment_ViewBinding viewBinding, WelcomePageSignFragment welcomePageSignFragment) {
        super();
        fragment = welcomePageSignFragment;
    }

    @Override
    public void doClick(View view) {
        fragment.handleToolbarAction();
    }
}
