/*
 * Fills the fragment's list, pull-to-refresh layout and add button from an inflated view by id.
 * The constructor fails if any view is missing or has the wrong type, and unbind nulls all three
 * fields.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnButton;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;

public class MedicationsFragment_ViewBinding<T extends MedicationsFragment> implements Unbinder {
  protected T target;

  @UiThread
  public MedicationsFragment_ViewBinding(T target, View source) {
    this.target = target;

    // The quoted field name goes into the exception message when the view is absent or not of the
    // requested class.
    target.mMedicationsList = Utils.findRequiredViewAsType(source, R.id.module_medication_list, "field 'mMedicationsList'", RecyclerView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.module_medication_list_swipe_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayoutExt.class);
    target.mFloatingActionButton = Utils.findRequiredViewAsType(source, R.id.module_medications_fab, "field 'mFloatingActionButton'", QuickReturnButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is set to null at the end of the first unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mMedicationsList = null;
    target.mSwipeRefreshLayout = null;
    target.mFloatingActionButton = null;

    this.target = null;
  }
}
