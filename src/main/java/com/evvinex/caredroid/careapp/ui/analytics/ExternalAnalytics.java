/*
 * Static facade over AarpAnalytics that loads its page and tracking code into a WebView and
 * forwards medication-added and user-registered notifications.
 */
package com.evvinex.caredroid.careapp.ui.analytics;

import android.webkit.WebView;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.utils.AarpAnalytics;

public class ExternalAnalytics {

    public static void initialize(final WebView webView) {
        AarpAnalytics.loadOplyticPage(webView);
    }

    public static void sendTrackingCode(final WebView webView) {
        AarpAnalytics.loadTrackingCode(webView);
    }

    public static int getWebviewId() {
        return R.id.aarp_webview;
    }

    public static void medicationAdded(final WebView webView) {
        // Only this notification is skipped for a null WebView; the others pass the WebView
        // straight through.
        if (webView != null) {
            AarpAnalytics.notifyMedAdded(webView);
        }
    }

    public static void userRegistered(final WebView webView) {
        AarpAnalytics.notifyUserRegistered(webView);
    }

}
