/*
 * Connects a BaseTrackerViewFragment to the views of its layout: the constructor finds each
 * required view under source, stores it in the matching field of target, and attaches click
 * listeners that forward to target's handler methods. The four clickable views are also kept in
 * this object's own fields so that unbind can detach their listeners later. unbind clears every
 * target field and listener and then drops target, so it may run only once per binding; a second
 * call throws.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class BaseTrackerViewFragment_ViewBinding<T extends BaseTrackerViewFragment> implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  protected T target;

  /**
   * Each of these four fields holds a view that received a click listener, so unbind can remove
   * that listener without looking the view up again.
   */
  private View view2131690580;

  private View view2131690575;

  private View view2131690582;

  private View view2131690581;

  @UiThread
  public BaseTrackerViewFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.module_tracking_tracker_view_title, "field 'mTitleView'", TextView.class);
    target.mEmptyStateView = Utils.findRequiredView(source, R.id.module_tracking_tracker_view_empty_state_root, "field 'mEmptyStateView'");
    target.mIconView = Utils.findRequiredViewAsType(source, R.id.module_tracking_tracker_view_empty_state_icon, "field 'mIconView'", ImageView.class);
    target.mDescriptionView = Utils.findRequiredViewAsType(source, R.id.module_tracking_tracker_view_empty_state_description, "field 'mDescriptionView'", TextView.class);
    // The graph container is both stored in a field and made clickable, so one lookup serves both.
    view = Utils.findRequiredView(source, R.id.module_tracking_tracker_view_graph_container, "field 'mGraphContainerView' and method 'onTrackerItemClickAsked'");
    target.mGraphContainerView = view;
    view2131690580 = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so target.onTrackerItemClickAsked runs
    // at most once per burst of taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTrackerItemClickAsked();
      }
    });
    view = Utils.findRequiredView(source, R.id.module_tracking_tracker_view_reminder_icon, "field 'mReminderView' and method 'onTrackerReminderIconClickAsked'");
    // castView fails with an exception naming the field if the view found for this id is not an
    // ImageView.
    target.mReminderView = Utils.castView(view, R.id.module_tracking_tracker_view_reminder_icon, "field 'mReminderView'", ImageView.class);
    view2131690575 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTrackerReminderIconClickAsked();
      }
    });
    target.mLastRecordTxt = Utils.findRequiredViewAsType(source, R.id.module_tracking_tracker_view_last_record, "field 'mLastRecordTxt'", TextView.class);
    view = Utils.findRequiredView(source, R.id.module_tracking_tracker_view_bton_add_data, "field 'mAddDataBton' and method 'onTrackerViewDataClickAsked'");
    target.mAddDataBton = Utils.castView(view, R.id.module_tracking_tracker_view_bton_add_data, "field 'mAddDataBton'", Button.class);
    view2131690582 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTrackerViewDataClickAsked();
      }
    });
    view = Utils.findRequiredView(source, R.id.module_tracking_tracker_view_bton_view_data, "field 'mViewDataBton' and method 'onTrackerAddDataClickAsked'");
    target.mViewDataBton = Utils.castView(view, R.id.module_tracking_tracker_view_bton_view_data, "field 'mViewDataBton'", Button.class);
    view2131690581 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTrackerAddDataClickAsked();
      }
    });
    // The separator only gets a field and no listener, so unbind has nothing to detach for it.
    target.mBtonSeparator = Utils.findRequiredView(source, R.id.module_tracking_tracker_view_bton_separator, "field 'mBtonSeparator'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws instead of failing on the null view
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTitleView = null;
    target.mEmptyStateView = null;
    target.mIconView = null;
    target.mDescriptionView = null;
    target.mGraphContainerView = null;
    target.mReminderView = null;
    target.mLastRecordTxt = null;
    target.mAddDataBton = null;
    target.mViewDataBton = null;
    target.mBtonSeparator = null;

    // Removing each listener drops the anonymous listener's reference to target, so a view that
    // outlives the fragment does not keep it alive.
    view2131690580.setOnClickListener(null);
    view2131690580 = null;
    view2131690575.setOnClickListener(null);
    view2131690575 = null;
    view2131690582.setOnClickListener(null);
    view2131690582 = null;
    view2131690581.setOnClickListener(null);
    view2131690581 = null;

    this.target = null;
  }
}
