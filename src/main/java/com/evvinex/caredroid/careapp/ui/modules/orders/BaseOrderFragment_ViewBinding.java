/*
 * Wires the five view fields of a BaseOrderFragment from a view tree and clears them again. The
 * constructor looks up each view by id as a required view of the expected type, naming the field
 * in the error text, and keeps the target. unbind sets every field and the target to null, so a
 * second unbind throws IllegalStateException. Both the constructor and unbind are marked for the
 * UI thread.
 */
package com.evvinex.caredroid.careapp.ui.modules.orders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.LockableViewPager;
import com.evvinex.caredroid.pods.wizardpager.ui.StepPagerStrip;

public class BaseOrderFragment_ViewBinding<T extends BaseOrderFragment> implements Unbinder {
  protected T target;

  @UiThread
  public BaseOrderFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.module_order_refill_by_page_toolbar, "field 'mToolbar'", Toolbar.class);
    target.mPager = Utils.findRequiredViewAsType(source, R.id.module_order_refill_by_page_pager, "field 'mPager'", LockableViewPager.class);
    target.mStepPagerStrip = Utils.findRequiredViewAsType(source, R.id.module_order_refill_by_page_pager_strip, "field 'mStepPagerStrip'", StepPagerStrip.class);
    target.mPrevButton = Utils.findRequiredViewAsType(source, R.id.module_order_refill_by_page_prev_button, "field 'mPrevButton'", Button.class);
    target.mNextButton = Utils.findRequiredViewAsType(source, R.id.module_order_refill_by_page_next_button, "field 'mNextButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mToolbar = null;
    target.mPager = null;
    target.mStepPagerStrip = null;
    target.mPrevButton = null;
    target.mNextButton = null;

    this.target = null;
  }
}
