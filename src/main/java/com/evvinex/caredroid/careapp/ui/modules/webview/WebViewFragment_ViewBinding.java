/*
 * Connects the three view fields of WebViewFragment to views in the inflated layout by id, and
 * clears them again on unbind.
 */
package com.evvinex.caredroid.careapp.ui.modules.webview;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;

public class WebViewFragment_ViewBinding<T extends WebViewFragment> implements Unbinder {
  protected T target;

  @UiThread
  public WebViewFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field when the id is missing or the view has a
    // different type.
    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.module_webview_swipe_refresh, "field 'mSwipeRefresh'", SwipeRefreshLayoutExt.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.module_webview, "field 'mWebView'", WebView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.module_webview_toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one cleared target below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mSwipeRefresh = null;
    target.mWebView = null;
    target.mToolbar = null;

    this.target = null;
  }
}
