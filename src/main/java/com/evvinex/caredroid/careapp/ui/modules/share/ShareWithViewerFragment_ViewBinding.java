/*
 * Ties ShareWithViewerFragment's toolbar field to the inflated view while it is shown;
 * construction fails if the layout has no such Toolbar.
 */
package com.evvinex.caredroid.careapp.ui.modules.share;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

/**
 * Assigns the helper viewer's toolbar from the inflated layout, and clears it again in unbind().
 */
public class ShareWithViewerFragment_ViewBinding<T extends ShareWithViewerFragment> implements Unbinder {
  protected T target;

  @UiThread
  public ShareWithViewerFragment_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from source or the view is not a Toolbar.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.module_contact_viewer_toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled below, so a second unbind throws here instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mToolbar = null;

    this.target = null;
  }
}
