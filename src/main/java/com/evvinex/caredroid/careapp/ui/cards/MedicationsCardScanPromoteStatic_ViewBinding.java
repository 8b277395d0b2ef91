/*
 * Connects the static card's action view to addMedicationButtonClicked. The constructor finds the
 * required view in the inflated layout and gives it a debouncing click listener, and unbind
 * removes that listener and drops both references. unbind works once; a second call throws.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class MedicationsCardScanPromoteStatic_ViewBinding<T extends MedicationsCardScanPromoteStatic> implements Unbinder {
  protected T target;

  private View view2131691007;

  @UiThread
  public MedicationsCardScanPromoteStatic_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Throws if the layout lacks this id; the string names the bound method for the error message.
    view = Utils.findRequiredView(source, R.id.medication_card_scan_promote_static_action, "method 'addMedicationButtonClicked'");
    view2131691007 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addMedicationButtonClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A null target marks bindings that have already been cleared.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");

    view2131691007.setOnClickListener(null);
    view2131691007 = null;

    this.target = null;
  }
}
