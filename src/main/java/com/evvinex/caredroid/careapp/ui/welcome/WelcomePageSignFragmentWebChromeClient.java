/*
 * Drives the refresh spinner and a progress dialog from the sign-in web view's load progress, also
 * reading the fragment's mPageFinished flag and mAarpLogin.
 */
package com.evvinex.caredroid.careapp.ui.welcome;

import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.evvinex.caredroid.careapp.R;

class WelcomePageSignFragmentWebChromeClient extends WebChromeClient {

    private WelcomePageSignFragment fragment;

    WelcomePageSignFragmentWebChromeClient(WelcomePageSignFragment welcomePageSignFragment) {
        super();
        fragment = welcomePageSignFragment;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        // Every UI update here sits behind ensureView, so a progress callback changes nothing when
        // ensureView returns false.
        if (fragment.ensureView()) {
            if (progress == 100 || fragment.mPageFinished) {
                fragment.setRefreshing(false);
                fragment.hideProgressDialog();
            } else {
                fragment.setRefreshing(true);
                String loadingUrl = view.getUrl();
                // No dialog appears while the URL is empty or contains mAarpLogin.mLoginUrl, so
                // the login page loads under the spinner alone. Any other URL that is still
                // loading gets the loading dialog.
                if (TextUtils.isEmpty(loadingUrl) || (fragment.mAarpLogin != null && loadingUrl.contains(fragment.mAarpLogin.mLoginUrl))) {
                    fragment.hideProgressDialog();
                } else {
                    fragment.showProgressDialog(false, R.string.message_loading);
                }
            }
        }
    }
}
