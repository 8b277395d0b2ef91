/*
 * Links the add-medication view of the promote card to addMedicationButtonClicked through a
 * debouncing click listener set up in the constructor. unbind detaches the listener and clears the
 * stored view and target, and it must be called at most once.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class MedicationsCardScanPromote_ViewBinding<T extends MedicationsCardScanPromote> implements Unbinder {
  protected T target;

  private View view2131691003;

  @UiThread
  public MedicationsCardScanPromote_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The layout must contain this id, or the lookup throws with a message naming
    // addMedicationButtonClicked.
    view = Utils.findRequiredView(source, R.id.medication_card_scan_promote_add_medication, "method 'addMedicationButtonClicked'");
    view2131691003 = view;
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
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");

    // The listener is cleared before the view reference is dropped, so the view no longer calls
    // into the card.
    view2131691003.setOnClickListener(null);
    view2131691003 = null;

    this.target = null;
  }
}
