/*
 * Binds the fragment's mCameraRollList to the ExtRecyclerView with id camera_roll_list_view inside
 * the given view, and fails if that view is missing or of another type. unbind nulls the field and
 * the target.
 */
package com.evvinex.caredroid.careapp.ui.common.picker;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.ExtRecyclerView;

public class CameraRollFragment_ViewBinding<T extends CameraRollFragment> implements Unbinder {
  protected T target;

  @UiThread
  public CameraRollFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mCameraRollList = Utils.findRequiredViewAsType(source, R.id.camera_roll_list_view, "field 'mCameraRollList'", ExtRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, since the first one clears the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mCameraRollList = null;

    this.target = null;
  }
}
