/*
 * Binds TrackingRemindersEditFragment's toolbar from the inflated view and undoes this in unbind;
 * construction fails if the layout lacks a matching Toolbar.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.reminders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

/**
 * Binds the module's toolbar.
 */
public class TrackingRemindersEditFragment_ViewBinding<T extends TrackingRemindersEditFragment> implements Unbinder {
  protected T target;

  @UiThread
  public TrackingRemindersEditFragment_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from source or the view is not a Toolbar.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.module_reminders_toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled below, so calling unbind twice throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mToolbar = null;

    this.target = null;
  }
}
