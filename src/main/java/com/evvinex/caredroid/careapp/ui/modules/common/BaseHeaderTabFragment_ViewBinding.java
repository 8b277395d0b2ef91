/*
 * Binds the tab fragment's list view from the inflated layout into its mListView field, and clears
 * that field again on unbind. The constructor fails when the required view is missing or has
 * another type, and unbind may run once per binding.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.DelegateNonScrollEventListView;

/**
 * Binds the tab's list; the layout must hold R.id.module_home_tab_list as a
 * DelegateNonScrollEventListView.
 */
public class BaseHeaderTabFragment_ViewBinding<T extends BaseHeaderTabFragment> implements Unbinder {
  /**
   * Set to null by unbind, so a second unbind call finds it empty and throws.
   */
  protected T target;

  @UiThread
  public BaseHeaderTabFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.module_home_tab_list, "field 'mListView'", DelegateNonScrollEventListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mListView = null;

    this.target = null;
  }
}
