/*
 * Lets native code drive a web page shown in a WebView. loadOplyticPage sets up the view and loads
 * a bundled asset page, and the other methods call named JavaScript functions on the loaded page
 * through javascript: URLs. Those calls only run once JavaScript has been enabled on the view,
 * which loadOplyticPage does.
 */
package com.evvinex.caredroid.careapp.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.webkit.WebView;

import com.evvinex.caredroid.careapp.ui.analytics.Analytics;

public class AarpAnalytics {

    public static void loadTrackingCode(final WebView mWebView) {
        String trackingId = Analytics.getInstance().getLocalTrackingId();
        // TextUtils.isEmpty treats null as empty, so nothing is sent until a local tracking id
        // exists.
        if (!TextUtils.isEmpty(trackingId)) {
            // The id is placed inside a single-quoted JavaScript string passed to the page
            // function.
            mWebView.loadUrl("javascript:sendTrackingCode(\'" + trackingId + "\')");
        }
    }

    public static void notifyUserRegistered(final WebView mWebView) {
        mWebView.loadUrl("javascript:userRegistered()");
    }

    public static void notifyMedAdded(final WebView mWebView) {
        mWebView.loadUrl("javascript:addedMed()");
    }

    @SuppressLint("SetJavaScriptEnabled")
    public static void loadOplyticPage(final WebView mWebView) {
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        // The javascript: URLs loaded by the other methods need this setting to run.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        mWebView.loadUrl("file:///android_asset/oplytic.html");
    }
}
