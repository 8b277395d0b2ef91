/*
 * Connects the fragment's layout to its click handlers. The constructor finds the scan and
 * no-thanks views by id and attaches one debounced listener to each. unbind detaches both
 * listeners and drops every reference, so this binding no longer holds the fragment or its views.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.promote;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class MedicationsScanPromoteFragment_ViewBinding<T extends MedicationsScanPromoteFragment>
    implements Unbinder {
  protected T target;
  private View actionView;

  private View noThanksView;

  @UiThread
  public MedicationsScanPromoteFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // findRequiredView fails with the quoted method name in its message if the layout lacks this
    // id.
    actionView =
        Utils.findRequiredView(source, R.id.module_medications_scan_promote_action, "method 'onScanMedicationsClickAsked'");
    actionView.setOnClickListener(new MedicationsScanPromoteFragmentScanMedicationsClickListener(this, target));
    noThanksView =
        Utils.findRequiredView(source, R.id.module_medications_scan_promote_action_no_thanks, "method 'onScanMedicationsNoThanksClickAsked'");
    noThanksView.setOnClickListener(new MedicationsScanPromoteFragmentNoThanksClickListener(this, target));
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    actionView.setOnClickListener(null);
    actionView = null;
    noThanksView.setOnClickListener(null);
    noThanksView = null;

    this.target = null;
  }
}
