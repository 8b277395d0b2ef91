/*
 * Binds the tracking edit screen to its layout. The constructor looks up each required view,
 * assigns it to the fragment's fields and wires the save and cancel buttons to their listeners.
 * unbind reverses all of this. It must be called once, after binding.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class TrackingEditFragment_ViewBinding<T extends TrackingEditFragment> implements Unbinder {
  protected T target;

  private View saveButtonView;

  private View cancelButtonView;

  @UiThread
  public TrackingEditFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws when the id is missing, and the quoted text names the field or
    // method in the error message.
    target.mTrackersControlRoot = Utils.findRequiredView(source, R.id.module_tracking_edit_trackers_control_root, "field 'mTrackersControlRoot'");
    target.mTrackersRoot = Utils.findRequiredViewAsType(source, R.id.module_tracking_edit_trackers_root, "field 'mTrackersRoot'", ViewGroup.class);
    target.mTrackersTop = Utils.findRequiredViewAsType(source, R.id.module_tracking_edit_trackers_top, "field 'mTrackersTop'", ViewGroup.class);
    target.mTrackersBottom = Utils.findRequiredViewAsType(source, R.id.module_tracking_edit_trackers_bottom, "field 'mTrackersBottom'", ViewGroup.class);
    target.mDivider = Utils.findRequiredView(source, R.id.module_tracking_edit_trackers_divider, "field 'mDivider'");
    // The button views are kept here so that unbind can detach their listeners later.
    view = Utils.findRequiredView(source, R.id.module_cancel_save_control_save_bton, "method 'onSaveButtonClicked'");
    saveButtonView = view;
    view.setOnClickListener(new TrackingEditFragmentSaveButtonClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.module_cancel_save_control_cancel_bton, "method 'onCancelButtonClicked'");
    cancelButtonView = view;
    view.setOnClickListener(new TrackingEditFragmentCancelButtonClickListener(this, target));
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call to unbind throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTrackersControlRoot = null;
    target.mTrackersRoot = null;
    target.mTrackersTop = null;
    target.mTrackersBottom = null;
    target.mDivider = null;

    // Listeners are removed before the references are dropped, so the buttons no longer point back
    // at the fragment.
    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;

    this.target = null;
  }
}
