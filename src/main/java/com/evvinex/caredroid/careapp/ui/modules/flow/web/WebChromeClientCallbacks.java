/*
 * The subset of WebChromeClient events that WebFlowClientRouter forwards to each registered
 * listener.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.web;

import android.webkit.ConsoleMessage;
import android.webkit.WebView;

public interface WebChromeClientCallbacks {

    public void onProgressChanged(WebView view, int newProgress);

    public boolean onConsoleMessage(ConsoleMessage consoleMessage);

}
