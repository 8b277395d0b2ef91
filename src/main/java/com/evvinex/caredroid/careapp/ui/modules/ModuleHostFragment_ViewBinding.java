/*
 * Sets the host fragment's toolbar field when constructed and clears it in unbind(); a second
 * unbind() throws because target is already null.
 */
package com.evvinex.caredroid.careapp.ui.modules;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

/**
 * Binds the host's toolbar; the layout must hold R.id.content_toolbar as a Toolbar.
 */
public class ModuleHostFragment_ViewBinding<T extends ModuleHostFragment> implements Unbinder {
  protected T target;

  @UiThread
  public ModuleHostFragment_ViewBinding(T target, View source) {
    this.target = target;

    // ButterKnife throws here if the layout lacks this view or the view is not a Toolbar.
    target.mContentToolbar = Utils.findRequiredViewAsType(source, R.id.content_toolbar, "field 'mContentToolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mContentToolbar = null;

    this.target = null;
  }
}
