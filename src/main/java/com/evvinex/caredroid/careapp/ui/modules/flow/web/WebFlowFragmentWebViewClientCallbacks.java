/*
 * Supplies the fragment's WebView behaviour through the router. It decides which navigations the
 * app takes over, serves four bundled font files to pages from the app's assets, and turns load
 * errors into a toast whose message depends on connectivity. Page-start, page-finish and
 * resource-load events arrive here and are ignored.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.NetworkController;

class WebFlowFragmentWebViewClientCallbacks implements WebViewClientCallbacks {

    private WebFlowFragment fragment;

    WebFlowFragmentWebViewClientCallbacks(WebFlowFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean handled = true;
        if (!TextUtils.equals(Uri.parse(url).getScheme(), "wvjbscheme")) {
            if (!TextUtils.isEmpty(url) && url.startsWith("tel:")) {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                fragment.startActivity(intent);
            } else {
                handled = false;
            }
        }
        return handled;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse webResourceResponse = null;
        // Fonts are served only while the fragment is added and has a view. Otherwise, and for any
        // URL that matches none of the four paths, the method returns null and the WebView loads
        // the request itself.
        if (url != null && fragment.isAdded() && fragment.getView() != null) {
            // Matching uses contains, so a font URL with a prefix host or a trailing query string
            // is still served from the asset.
            if (url.contains("/android_asset/fonts/IdealSans-Book-Pro.otf")) {
                webResourceResponse = fragment.getWebFontResource("fonts/IdealSans-Book-Pro.otf");
            } else if (url.contains("/android_asset/fonts/IdealSans-BookItalic-Pro.otf")) {
                webResourceResponse = fragment.getWebFontResource("fonts/IdealSans-BookItalic-Pro.otf");
            } else if (url.contains("/android_asset/fonts/IdealSans-Medium-Pro.otf")) {
                webResourceResponse = fragment.getWebFontResource("fonts/IdealSans-Medium-Pro.otf");
            } else if (url.contains("/android_asset/fonts/IdealSans-MediumItalic-Pro.otf")) {
                webResourceResponse = fragment.getWebFontResource("fonts/IdealSans-MediumItalic-Pro.otf");
            }
        }
        return webResourceResponse;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }


    @Override
    public void onPageFinished(WebView view, String url) {
    }

    @Override
    public void onLoadResource(WebView view, String url) {
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Without connectivity, the toast is an INFO message about missing internet. With a
        // connection, the failure is shown as an ALERT server error. Each error callback raises
        // its own toast.
        if (!NetworkController.getInstance().isConnected()) {
            CareDroidToast.showTextResource(fragment.getBaseActivity(), R.string.error_no_internet, CareDroidToast.Style.INFO);
        } else {
            CareDroidToast.showTextResource(fragment.getBaseActivity(), R.string.server_unknown_server_error, CareDroidToast.Style.ALERT);
        }
    }
}
