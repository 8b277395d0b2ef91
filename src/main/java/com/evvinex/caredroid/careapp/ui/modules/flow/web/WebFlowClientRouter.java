/*
 * Fans WebView events out to lists of listeners. It holds one WebChromeClient and one
 * WebViewClient as public fields, and each of their overrides walks the matching callback list in
 * the order listeners were registered. Notification events reach every listener.
 * shouldOverrideUrlLoading and shouldInterceptRequest stop at the first listener that claims the
 * request. Both lists are plain ArrayLists, changed only through the add and remove methods.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.web;

import android.graphics.Bitmap;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;

public class WebFlowClientRouter {

    /**
     * These listeners are iterated with a for-each loop on every event, so they must not be added
     * or removed from inside a callback; ArrayList's iterator would throw
     * ConcurrentModificationException.
     */
    ArrayList<WebChromeClientCallbacks> mWebChromeClientCallbacksList = new ArrayList<WebChromeClientCallbacks>();
    public WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            for (WebChromeClientCallbacks callback : mWebChromeClientCallbacksList) {
                callback.onProgressChanged(view, newProgress);
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            for (WebChromeClientCallbacks callback : mWebChromeClientCallbacksList) {
                callback.onConsoleMessage(consoleMessage);
            }
            // Every listener sees the message, but their return values are discarded; the result
            // always comes from the base WebChromeClient.
            return super.onConsoleMessage(consoleMessage);
        }
    };

    ArrayList<WebViewClientCallbacks> mWebViewClientCallbacksList = new ArrayList<WebViewClientCallbacks>();
    public WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Starts false so that an empty list lets the WebView load the URL itself. With
            // listeners A (false), B (true) and C, the loop asks A, then B, then stops, so C is
            // never asked.
            boolean handled = false;
            for (WebViewClientCallbacks callback : mWebViewClientCallbacksList) {
                handled = callback.shouldOverrideUrlLoading(view, url);
                if (handled) {
                    break;
                }
            }

            return handled;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Null tells the WebView to fetch the resource normally. The first listener to return
            // a non-null response wins, and later listeners are not consulted.
            WebResourceResponse webResourceResponse = null;
            for (WebViewClientCallbacks callback : mWebViewClientCallbacksList) {
                webResourceResponse = callback.shouldInterceptRequest(view, url);
                if (webResourceResponse != null) {
                    break;
                }
            }
            return webResourceResponse;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            for (WebViewClientCallbacks callback : mWebViewClientCallbacksList) {
                callback.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            for (WebViewClientCallbacks callback : mWebViewClientCallbacksList) {
                callback.onLoadResource(view, url);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            for (WebViewClientCallbacks callback : mWebViewClientCallbacksList) {
                callback.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            for (WebViewClientCallbacks callback : mWebViewClientCallbacksList) {
                callback.onPageFinished(view, url);
            }
        }
    };

    public void addWebViewClientCallbacks(WebViewClientCallbacks callbacks) {
        // contains compares with equals, so registering the same instance twice keeps one entry
        // and the listener is not called twice per event.
        if (!mWebViewClientCallbacksList.contains(callbacks)) {
            mWebViewClientCallbacksList.add(callbacks);
        }
    }

    public void addWebChromeClientCallbacks(WebChromeClientCallbacks callbacks) {
        if (!mWebChromeClientCallbacksList.contains(callbacks)) {
            mWebChromeClientCallbacksList.add(callbacks);
        }
    }

    public void removeWebViewClientCallbacks(WebViewClientCallbacks callbacks) {
        // Removing a listener that was never added leaves the list unchanged.
        mWebViewClientCallbacksList.remove(callbacks);
    }

    public void removeWebChromeClientCallbacks(WebChromeClientCallbacks callbacks) {
        mWebChromeClientCallbacksList.remove(callbacks);
    }


}
