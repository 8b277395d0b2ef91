/*
 * Fills the edit fragment's view fields by resource id and fails if a required view is missing or
 * has the wrong type. It attaches two debounced click listeners: the collapse/expand root calls
 * onCollapseExpandClicked and the preview caret calls onClearValues. unbind undoes this. It nulls
 * every field, removes the two listeners from the views it kept, and clears target, so a second
 * unbind throws IllegalStateException.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class BaseTrackerEditFragment_ViewBinding<T extends BaseTrackerEditFragment> implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null here to detect a repeated call.
   */
  protected T target;

  /**
   * Kept only so unbind can remove the click listener from this same view.
   */
  private View view2131690536;

  /**
   * Holds the preview caret for the same reason.
   */
  private View view2131690539;

  @UiThread
  public BaseTrackerEditFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mBackground = Utils.findRequiredView(source, R.id.module_tracking_edit_background, "field 'mBackground'");
    target.mTitleBackground = Utils.findRequiredView(source, R.id.module_tracking_edit_collapse_expand_root_bg, "field 'mTitleBackground'");
    // One lookup serves both the typed field, where castView checks that it is a ViewGroup, and
    // the click listener.
    view = Utils.findRequiredView(source, R.id.module_tracking_edit_collapse_expand_root, "field 'mCollapseExpandView' and method 'onCollapseExpandClicked'");
    target.mCollapseExpandView = Utils.castView(view, R.id.module_tracking_edit_collapse_expand_root, "field 'mCollapseExpandView'", ViewGroup.class);
    view2131690536 = view;
    // The anonymous listener captures target, so unbind must remove it from the view to drop that
    // reference.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCollapseExpandClicked();
      }
    });
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.module_tracking_edit_title, "field 'mTitleView'", TextView.class);
    target.mPreviewViewRoot = Utils.findRequiredViewAsType(source, R.id.module_tracking_edit_preview_root, "field 'mPreviewViewRoot'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.module_tracking_edit_preview_caret, "field 'mPreviewCaret' and method 'onClearValues'");
    target.mPreviewCaret = Utils.castView(view, R.id.module_tracking_edit_preview_caret, "field 'mPreviewCaret'", ImageView.class);
    view2131690539 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearValues();
      }
    });
    target.mRemovableViews = Utils.findRequiredViewAsType(source, R.id.module_tracking_edit_removable_views, "field 'mRemovableViews'", ViewGroup.class);
    target.mInputsView = Utils.findRequiredViewAsType(source, R.id.module_tracking_edit_inputs, "field 'mInputsView'", ViewGroup.class);
    target.mSampleDateView = Utils.findRequiredViewAsType(source, R.id.module_tracking_edit_date, "field 'mSampleDateView'", Button.class);
    target.mSampleTimeView = Utils.findRequiredViewAsType(source, R.id.module_tracking_edit_time, "field 'mSampleTimeView'", Button.class);
    target.mDateTimeWarning = Utils.findRequiredViewAsType(source, R.id.module_tracking_edit_time_warning, "field 'mDateTimeWarning'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call fails here instead of dereferencing the nulled listener views below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // The two animation update listeners check these fields for null, so once they are cleared
    // those listeners stop touching views.
    target.mBackground = null;
    target.mTitleBackground = null;
    target.mCollapseExpandView = null;
    target.mTitleView = null;
    target.mPreviewViewRoot = null;
    target.mPreviewCaret = null;
    target.mRemovableViews = null;
    target.mInputsView = null;
    target.mSampleDateView = null;
    target.mSampleTimeView = null;
    target.mDateTimeWarning = null;

    view2131690536.setOnClickListener(null);
    view2131690536 = null;
    view2131690539.setOnClickListener(null);
    view2131690539 = null;

    // Cleared last, because its null state is what the check at the top relies on.
    this.target = null;
  }
}
