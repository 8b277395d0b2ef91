/*
 * Binds KeepStartedCard's layout: it looks up four required views, stores the pharmacy promote
 * root in the fragment's field, and forwards each view's clicks to its handler. unbind undoes all
 * of this and may run only once.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class KeepStartedCard_ViewBinding<T extends KeepStartedCard> implements Unbinder {
  protected T target;

  /**
   * These references let unbind remove each listener later.
   */
  private View view2131690792;
  private View view2131690780;
  private View view2131690784;
  private View view2131690788;

  @UiThread
  public KeepStartedCard_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The description string names the field and method in the error raised when the layout lacks
    // this view.
    view = Utils.findRequiredView(source, R.id.keep_started_card_pharmacy_promote_root, "field 'mPharmacyPromoteRoot' and method 'onPharmacyPromoteClickAsked'");
    // Checks that the view is a RelativeLayout before assigning it to the fragment's field.
    target.mPharmacyPromoteRoot = Utils.castView(view, R.id.keep_started_card_pharmacy_promote_root, "field 'mPharmacyPromoteRoot'", RelativeLayout.class);
    view2131690792 = view;
    // DebouncingOnClickListener filters out repeated rapid clicks, so one tap starts one module
    // action.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPharmacyPromoteClickAsked();
      }
    });
    // The three remaining views only get click listeners; the fragment keeps no field for them.
    view = Utils.findRequiredView(source, R.id.keep_started_card_meds_scan_root, "method 'onMedsScanClickAsked'");
    view2131690780 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMedsScanClickAsked();
      }
    });
    view = Utils.findRequiredView(source, R.id.keep_started_card_insurance_card_root, "method 'onInsuranceClickAsked'");
    view2131690784 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInsuranceClickAsked();
      }
    });
    view = Utils.findRequiredView(source, R.id.keep_started_card_trackers_root, "method 'onTrackersClickAsked'");
    view2131690788 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTrackersClickAsked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clears the fragment's view field so the fragment no longer holds the detached view.
    target.mPharmacyPromoteRoot = null;

    view2131690792.setOnClickListener(null);
    view2131690792 = null;
    view2131690780.setOnClickListener(null);
    view2131690780 = null;
    view2131690784.setOnClickListener(null);
    view2131690784 = null;
    view2131690788.setOnClickListener(null);
    view2131690788 = null;

    this.target = null;
  }
}
