/*
 * Binds MedicationsCardScanComplete's layout: it looks up the container and the confirm button,
 * and both forward clicks to completeMedicationScanButtonAsked. No view is stored in the fragment.
 * unbind removes both listeners and may run only once.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class MedicationsCardScanComplete_ViewBinding<T extends MedicationsCardScanComplete> implements Unbinder {
  protected T target;

  /**
   * These references let unbind remove the listeners later.
   */
  private View view2131690728;
  private View view2131690998;

  @UiThread
  public MedicationsCardScanComplete_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The description string names the handler in the error raised when the layout lacks this
    // view.
    view = Utils.findRequiredView(source, R.id.medication_card_scan_complete_container, "method 'completeMedicationScanButtonAsked'");
    view2131690728 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.completeMedicationScanButtonAsked();
      }
    });
    // The confirm button is bound separately but forwards to the same handler as the container.
    view = Utils.findRequiredView(source, R.id.medication_card_scan_complete_confirm_medication, "method 'completeMedicationScanButtonAsked'");
    view2131690998 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.completeMedicationScanButtonAsked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    view2131690728.setOnClickListener(null);
    view2131690728 = null;
    view2131690998.setOnClickListener(null);
    view2131690998 = null;

    this.target = null;
  }
}
