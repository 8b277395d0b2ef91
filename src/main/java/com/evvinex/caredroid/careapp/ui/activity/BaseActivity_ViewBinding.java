/*
 * ButterKnife view binding for BaseActivity. The constructor looks up each view by id in source
 * and stores it in the matching target field. The optional lookups cast to the given type and
 * leave the field null when the layout lacks that id. unbind nulls every bound field and the
 * target reference.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.SlidingUpPanelLayout;

public class BaseActivity_ViewBinding<T extends BaseActivity> implements Unbinder {
  protected T target;

  @UiThread
  public BaseActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mContextualPanel = Utils.findOptionalViewAsType(source, R.id.content_contextual_panel, "field 'mContextualPanel'", SlidingUpPanelLayout.class);
    target.mContextualContainer = Utils.findOptionalViewAsType(source, R.id.content_contextual_anchor, "field 'mContextualContainer'", ViewGroup.class);
    target.mContentRoot = Utils.findOptionalViewAsType(source, R.id.content_root, "field 'mContentRoot'", ViewGroup.class);
    // The divider uses a plain findViewById, so it is stored as a View with no type cast and is
    // likewise null when absent.
    target.mContentDivider = source.findViewById(R.id.content_divider);
    target.mContentView = Utils.findOptionalViewAsType(source, R.id.content_host_view, "field 'mContentView'", ViewGroup.class);
    target.mContentDetails = Utils.findOptionalViewAsType(source, R.id.content_host_details, "field 'mContentDetails'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws, so the bindings can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mContextualPanel = null;
    target.mContextualContainer = null;
    target.mContentRoot = null;
    target.mContentDivider = null;
    target.mContentView = null;
    target.mContentDetails = null;

    this.target = null;
  }
}
