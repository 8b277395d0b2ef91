/*
 * Connects ServicesDebugEditFragment to its views: the constructor fills mToolbar and makes the
 * add button call onAddServiceClicked, and unbind undoes both and drops the target.
 */
package com.evvinex.caredroid.careapp.ui.modules.services;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class ServicesDebugEditFragment_ViewBinding<T extends ServicesDebugEditFragment> implements Unbinder {
  protected T target;

  private View view2131690511;

  @UiThread
  public ServicesDebugEditFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.module_services_edit_toolbar, "field 'mToolbar'", Toolbar.class);
    view2131690511 = Utils.findRequiredView(source, R.id.services_debug_add_bton, "method 'onAddServiceClicked'");
    // DebouncingOnClickListener ignores rapid repeat clicks, so a double tap opens one add dialog
    // rather than two.
    view2131690511.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddServiceClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Unbinding twice throws, because target is cleared at the end of the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mToolbar = null;

    view2131690511.setOnClickListener(null);
    view2131690511 = null;

    this.target = null;
  }
}
