package com.evvinex.caredroid.careapp.ui.modules.flow.web;

import android.webkit.ConsoleMessage;
import android.webkit.WebView;

/**
 * Empty {@link WebChromeClientCallbacks}, so listeners only override the hooks they need.
 */
public class WebChromeClientCallbacksAdapter implements WebChromeClientCallbacks {

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
    }

    /**
     * Returning false does not consume the message, so the WebView's default handling of console
     * messages still applies.
     */
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return false;
    }

    /**
     * Title of the page, for listeners that show it.
     */
    public void onReceivedTitle(WebView view, String title) {
    }
}
