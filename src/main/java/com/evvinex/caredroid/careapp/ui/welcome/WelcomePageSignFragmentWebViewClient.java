/*
 * Completes the web sign-in from the web view's navigation: a URL containing
 * mAarpLogin.mSuccessUrl is intercepted, and its ut query parameter is sent to the fragment
 * callback as ExternalSessionCredentials. Page start and finish set the fragment's mPageFinished
 * flag, which the chrome client reads, and load errors stop the spinner and show the sign-in
 * error.
 */
package com.evvinex.caredroid.careapp.ui.welcome;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.model.base.ExternalSessionCredentials;

class WelcomePageSignFragmentWebViewClient extends WebViewClient {

    private WelcomePageSignFragment fragment;

    WelcomePageSignFragmentWebViewClient(WelcomePageSignFragment welcomePageSignFragment) {
        super();
        fragment = welcomePageSignFragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean handled = super.shouldOverrideUrlLoading(view, url);
        if (fragment.ensureView() && fragment.mAarpLogin != null && url.contains(fragment.mAarpLogin.mSuccessUrl)) {
            fragment.hideProgressDialog();
            String token = Uri.parse(url).getQueryParameter("ut");
            // For example, a success URL carrying ?ut=abc signs in with token abc. A missing or
            // empty ut is only reported as a bug, and no sign-in is requested.
            if (!TextUtils.isEmpty(token)) {
                fragment.mCallback.onWelcomePageSignAsked(new ExternalSessionCredentials("aarp", token));
            } else {
                CareDroidBugReport
                        .reportWithException(WelcomePageSignFragment.TAG, "Failed to sign in because no user token received.",
                                new CareAppException("Empty user token"));
            }
            // Returning true even without a token keeps the success page from loading in the web
            // view.
            handled = true;
        }
        return handled;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        fragment.mPageFinished = false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        fragment.mPageFinished = true;
        if (fragment.ensureView()) {
            fragment.setRefreshing(false);
            fragment.hideProgressDialog();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (fragment.ensureView()) {
            fragment.setRefreshing(false);
            fragment.handleSignInError();
        }
    }
}
