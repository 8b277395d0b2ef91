/*
 * Binds GetStartedCard's fields to views found in an inflated layout by id, and attaches debounced
 * click listeners to the three tile roots that call the card's click methods. unbind reverses all
 * of it: it nulls the card's view fields, removes the listeners and drops the target. A bound
 * instance can be unbound exactly once.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.RoundImageView;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;

public class GetStartedCard_ViewBinding<T extends GetStartedCard> implements Unbinder {
  /**
   * Becomes null after unbind, which is how a second unbind call is detected.
   */
  protected T target;

  /**
   * Each of these three fields keeps a clicked root view so unbind can later remove its listener.
   */
  private View view2131690716;

  private View view2131690720;

  private View view2131690724;

  @UiThread
  public GetStartedCard_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws, naming the quoted field and method, if the id is not present under
    // source.
    view = Utils.findRequiredView(source, R.id.get_started_card_meds_scan_root, "field 'mMedsScanRoot' and method 'onMedsScanClickAsked'");
    target.mMedsScanRoot = view;
    view2131690716 = view;
    // DebouncingOnClickListener drops a click that closely follows another, so a double tap calls
    // onMedsScanClickAsked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMedsScanClickAsked();
      }
    });
    // findRequiredViewAsType also checks the view's class and fails if the id belongs to a view of
    // a different type.
    target.mMedsScanImg = Utils.findRequiredViewAsType(source, R.id.get_started_card_meds_scan_img, "field 'mMedsScanImg'", RoundImageView.class);
    target.mMedsScanTitle = Utils.findRequiredViewAsType(source, R.id.get_started_card_meds_scan_txt_title, "field 'mMedsScanTitle'", SpannableTextView.class);
    view = Utils.findRequiredView(source, R.id.get_started_card_insurance_card_root, "field 'mInsuranceCardRoot' and method 'onCardsScanClickAsked'");
    target.mInsuranceCardRoot = view;
    view2131690720 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCardsScanClickAsked();
      }
    });
    target.mInsuranceCardImg = Utils.findRequiredViewAsType(source, R.id.get_started_card_insurance_card_img, "field 'mInsuranceCardImg'", RoundImageView.class);
    target.mInsuranceCardTitle = Utils.findRequiredViewAsType(source, R.id.get_started_card_insurance_card_txt_title, "field 'mInsuranceCardTitle'", SpannableTextView.class);
    view = Utils.findRequiredView(source, R.id.get_started_card_pharmacy_promote_root, "field 'mPharmacyPromoteRoot' and method 'onPharmacyPromoteClickAsked'");
    target.mPharmacyPromoteRoot = view;
    view2131690724 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPharmacyPromoteClickAsked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mMedsScanRoot = null;
    target.mMedsScanImg = null;
    target.mMedsScanTitle = null;
    target.mInsuranceCardRoot = null;
    target.mInsuranceCardImg = null;
    target.mInsuranceCardTitle = null;
    target.mPharmacyPromoteRoot = null;

    // The listeners are removed because each one holds target; leaving them would keep the card
    // reachable from its views.
    view2131690716.setOnClickListener(null);
    view2131690716 = null;
    view2131690720.setOnClickListener(null);
    view2131690720 = null;
    view2131690724.setOnClickListener(null);
    view2131690724 = null;

    this.target = null;
  }
}
