/*
 * Default implementation of every web view client hook, for listeners to extend.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.web;

import android.graphics.Bitmap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/**
 * Empty {@link WebViewClientCallbacks}: overrides no load and intercepts no request, so listeners
 * only override the hooks they need.
 */
public class WebViewClientCallbacksAdapter implements WebViewClientCallbacks {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false leaves the load to the WebView, which then loads the url itself.
        return false;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Returning null lets the WebView fetch the resource itself rather than getting a ready
        // response.
        return null;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    @Override
    public void onLoadResource(WebView view, String url) {
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    @Override
    public void onPageFinished(WebView view, String url) {
    }
}
