/*
 * Butter Knife binding that fills the fragment's scroll root and services container from the
 * inflated view and clears them on unbind. findRequiredViewAsType throws if either id is missing
 * from the layout or has the wrong type.
 */
package com.evvinex.caredroid.careapp.ui.modules.services;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class ServicesFragment_ViewBinding<T extends ServicesFragment> implements Unbinder {
  protected T target;

  @UiThread
  public ServicesFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mScrollRoot = Utils.findRequiredViewAsType(source, R.id.module_services_root, "field 'mScrollRoot'", NestedScrollView.class);
    target.mServicesContainer = Utils.findRequiredViewAsType(source, R.id.module_services_container, "field 'mServicesContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Bindings can be cleared only once. A second unbind throws, because target was nulled the
    // first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mScrollRoot = null;
    target.mServicesContainer = null;

    this.target = null;
  }
}
