/*
 * Butter Knife binding for the contacts viewer fragment. It is built on the UI thread once the
 * view is inflated, and it writes the required toolbar into the fragment's field. unbind must then
 * run once, after which the field and the target are both cleared.
 */
package com.evvinex.caredroid.careapp.ui.modules.contacts;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

/**
 * Binds ContactsViewerFragment's toolbar; unbind clears it.
 */
public class ContactsViewerFragment_ViewBinding<T extends ContactsViewerFragment> implements Unbinder {
  protected T target;

  @UiThread
  public ContactsViewerFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.module_contact_viewer_toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds the target already null and throws, so each binding may be unbound
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mToolbar = null;

    this.target = null;
  }
}
