/*
 * Mirrors page-load progress in the fragment's swipe-refresh indicator. The indicator shows while
 * progress is below 100 and hides at exactly 100. Nothing happens when the fragment has no
 * SwipeRefreshLayout.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.web;

import android.webkit.ConsoleMessage;
import android.webkit.WebView;

class WebFlowFragmentWebChromeClientCallbacks implements WebChromeClientCallbacks {

    private WebFlowFragment fragment;

    WebFlowFragmentWebChromeClientCallbacks(WebFlowFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (fragment.mSwipeRefreshLayout != null) {
            if (newProgress < 100) {
                fragment.mSwipeRefreshLayout.setRefreshing(true);
            } else if (newProgress == 100) {
                fragment.mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // The message is built but never written anywhere.
        String tag = WebFlowFragment.TAG;
        new StringBuilder("onConsoleMessage(): ").append(consoleMessage);
        // WebFlowClientRouter discards this return value, so returning false does not change how
        // console messages are handled.
        return false;
    }
}
