/*
 * Shows a single web page inside a module screen and reports back when the user wants to leave.
 * The page address and an optional toolbar title come as arguments of the fragment's module URI.
 * onCreateView configures the WebView and its callbacks, onViewCreated starts the load, and
 * onDestroyView tears the WebView down. Every exit path goes through exitAsked: toolbar
 * navigation, the back button, toolbar back and a missing URL. exitAsked builds a close action URI
 * and hands it to the ModuleCallback, which is the parent fragment when there is one.
 */
package com.evvinex.caredroid.careapp.ui.modules.webview;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.NetworkController;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.ui.view.scrollable.WebViewScrollableContainer;

/**
 * Registered under "web_view", the same module name that Config.getName returns and that exitAsked
 * puts on the close URI.
 */
@ModuleFragment(name = "web_view", action = "view")
public class WebViewFragment extends BaseFragment {

    /* Constants */
    public static final String           TAG                = WebViewFragment.class.getCanonicalName();
    /**
     * Argument keys looked up in the module URI: KEY_TITLE in onCreateView for the toolbar title,
     * KEY_URL in onViewCreated for the page to load.
     */
    public static final String           KEY_TITLE          = Authorities.keyName(TAG, "webview.title");
    public static final String           KEY_URL            = Authorities.keyName(TAG, "webview.url");

    /* Bound Views */
    @BindView(R.id.module_webview)                  WebView                     mWebView;
    @BindView(R.id.module_webview_swipe_refresh)    SwipeRefreshLayoutExt       mSwipeRefresh;
    @BindView(R.id.module_webview_toolbar)          Toolbar                     mToolbar;

    /* Members */
    private final WebViewScrollableContainer mScrollableContainer = new WebViewScrollableContainer();
    /**
     * Starts as the fallback instance, and setCallback never stores null, so exitAsked can call it
     * without a null check.
     */
    private ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    /* Instance construction */

    public static WebViewFragment newInstance(Uri uri) {
        // The URI is stored as the only argument; the title and page URL are read back out of it
        // later through ModuleUri.
        WebViewFragment error = new WebViewFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        error.setArguments(arguments);
        return error;
    }

    public void setCallback(ModuleCallback callback) {
        mCallback = callback == null ? ModuleCallback.Fallback.INSTANCE : callback;
    }

    /* Lifecycle */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null parent fragment falls back to the default callback; a parent that is not a
        // ModuleCallback makes this cast throw ClassCastException.
        setCallback((ModuleCallback)getParentFragment());
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The bound views below are used only after this call returns.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Set the title of the toolbar and handle navigation click
        String name = ModuleUri.getStringArgument(getUri(), KEY_TITLE);
        // Without a title argument the toolbar keeps its existing title.
        if (!TextUtils.isEmpty(name)) {
            mToolbar.setTitle(name);
        }
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitAsked();
            }
        });

        // Setup our scrollable container
        mScrollableContainer.setScrollableView(mWebView);

        // Animate the refresh
        mSwipeRefresh.setLocked(true);
        // The spinner is shown from the start; onProgressChanged clears it when loading reaches
        // 100.
        mSwipeRefresh.setRefreshing(true);

        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        // Wide viewport together with overview mode lays the page out at full width and zooms out
        // to fit the screen; zoom stays available by gesture while the on-screen zoom buttons are
        // hidden.
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        // Caching is turned off, so each load goes to the network.
        mWebView.getSettings().setAppCacheEnabled(false);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Web requests carry the same user agent string that HttpExecutor builds for the app.
        mWebView.getSettings().setUserAgentString(HttpExecutor.buildUserAgent(getActivity()));

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (ensureView()) {
                    // Example: progress 45 keeps the spinner on and 100 turns it off; a later load
                    // that reports progress below 100 turns it on again.
                    mSwipeRefresh.setRefreshing(newProgress != 100);
                }
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A load error becomes an info toast when the device reports no connection, and an
                // alert toast about a server error otherwise; the page stays open in both cases.
                if (!NetworkController.getInstance().isConnected()) {
                    CareDroidToast.showTextResource(getBaseActivity(), R.string.error_no_internet, CareDroidToast.Style.INFO);
                } else {
                    CareDroidToast.showTextResource(getBaseActivity(), R.string.server_unknown_server_error, CareDroidToast.Style.ALERT);
                }
            }
        });

        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_webview;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With no URL argument there is nothing to show, so the fragment asks to close right away.
        Uri uri = (Uri) ModuleUri.getParcelableArguments(getUri(), KEY_URL);
        if (uri != null) {
            mWebView.loadUrl(uri.toString());
        }
        else {
            exitAsked();
        }
    }

    @Override
    public BaseScrollableContainer getScrollableContainer() {
        return mScrollableContainer;
    }

    @Override
    public void onDestroyView() {
        // The WebView is detached from its parent and the scroll container's reference to it is
        // cleared before destroy, since a WebView should be out of the view hierarchy when it is
        // destroyed.
        if (mWebView != null) {
            ViewGroup parent = (ViewGroup)mWebView.getParent();
            if (parent != null) {
                parent.removeView(mWebView);
            }
            if (mScrollableContainer != null) {
                mScrollableContainer.setScrollableView(null);
            }
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        super.onDestroyView();
    }

    @Override
    public boolean onBackButtonPressed() {
        exitAsked();
        // Returning true marks the back press as handled, so only the callback decides how the
        // screen closes.
        return true;
    }

    @Override
    public boolean onToolbarBackPressed() {
        exitAsked();
        return true;
    }

    final void exitAsked() {
        ModuleUri uri;
        // Example: when opened with the action parameter "contextual_open", the callback gets a
        // "contextual_close" view action; any other opening yields a cancelled edit-close action.
        // Both are addressed to the same person as the current URI and to the "web_view" module.
        if (ModuleUri.getActionParameters(getUri()).contains("contextual_open")) {
            uri = ModuleUri.performActionView("contextual_close");
        } else {
            uri = ModuleUri.performActionEditCloseCancelled();
        }

        mCallback.onModuleActionAsked(uri.forPerson(getUri()).on("web_view").build());
    }

}
