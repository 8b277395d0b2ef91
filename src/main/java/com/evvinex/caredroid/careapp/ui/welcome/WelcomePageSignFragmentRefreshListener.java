/*
 * Handles swipe-to-refresh on the sign-in screen, choosing by connectivity and by whether
 * mAarpLogin is loaded: it either reloads the web view or restarts the login-URL loader.
 */
package com.evvinex.caredroid.careapp.ui.welcome;

import com.evvinex.caredroid.careapp.controller.NetworkController;
import android.support.v4.widget.SwipeRefreshLayout;

class WelcomePageSignFragmentRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    private WelcomePageSignFragment fragment;

    WelcomePageSignFragmentRefreshListener(WelcomePageSignFragment welcomePageSignFragment) {
        fragment = welcomePageSignFragment;
    }

    @Override
    public void onRefresh() {
        if (NetworkController.getInstance().isConnected()) {
            fragment.dismissErrorScreen();
            if (fragment.mAarpLogin != null) {
                fragment.mSignInWebview.reload();
            } else {
                fragment.setRefreshing(true);
                fragment.getLoaderManager().restartLoader(WelcomePageSignFragment.AARP_LOGIN_URL_LOADER, null, fragment);
            }
        } else {
            // When offline, it stops the spinner that the swipe started and shows the sign-in
            // error without any network attempt.
            fragment.setRefreshing(false);
            fragment.handleSignInError();
        }
    }
}
