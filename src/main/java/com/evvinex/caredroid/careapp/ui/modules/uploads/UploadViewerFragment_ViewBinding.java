/*
 * Binds UploadViewerFragment's toolbar from the layout and clears it in unbind. Construction fails
 * if the id is absent or is not a Toolbar.
 */
package com.evvinex.caredroid.careapp.ui.modules.uploads;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

/**
 * Binds UploadViewerFragment's toolbar; unbind clears it.
 */
public class UploadViewerFragment_ViewBinding<T extends UploadViewerFragment> implements Unbinder {
  protected T target;

  @UiThread
  public UploadViewerFragment_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from source or is of the wrong type.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.module_upload_viewer_toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // target is set to null below, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mToolbar = null;

    this.target = null;
  }
}
