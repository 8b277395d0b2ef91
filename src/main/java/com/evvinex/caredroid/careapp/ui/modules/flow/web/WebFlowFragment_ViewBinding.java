/*
 * Butter Knife binding for the web flow fragment. The constructor runs on the UI thread after
 * inflation and fills two required fields: the toolbar and the extended swipe refresh layout.
 * unbind nulls both fields and drops the target.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.web;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;

/**
 * Assigns the web flow fragment's bound views from the inflated layout, and clears them again in
 * unbind().
 */
public class WebFlowFragment_ViewBinding<T extends WebFlowFragment> implements Unbinder {
  protected T target;

  @UiThread
  public WebFlowFragment_ViewBinding(T target, View source) {
    this.target = target;

    // A required lookup throws when the layout has no view with this id or the view has another
    // type, so the layout and these field types must stay in step.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.module_offer_toolbar, "field 'mToolbar'", Toolbar.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.module_offer_swipe_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayoutExt.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Unbinding twice is an error; the first call has already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mToolbar = null;
    target.mSwipeRefreshLayout = null;

    this.target = null;
  }
}
