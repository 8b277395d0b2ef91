/*
 * Connects OrderScanCreditCardFragment to its layout with ButterKnife: it finds the six views the
 * fragment needs, puts them into its fields, and sends clicks on the scan root to
 * onCreditCardScanClickAsked. unbind undoes all of this once; a second call throws.
 */
package com.evvinex.caredroid.careapp.ui.modules.orders.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class OrderScanCreditCardFragment_ViewBinding<T extends OrderScanCreditCardFragment> implements Unbinder {
  protected T target;

  private View scanRootView;

  @UiThread
  public OrderScanCreditCardFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mTitle = Utils.findRequiredViewAsType(source, android.R.id.title, "field 'mTitle'", TextView.class);
    target.mSubTitle = Utils.findRequiredViewAsType(source, R.id.module_order_refill_credit_card_sub_title, "field 'mSubTitle'", TextView.class);
    target.mCreditCardScanMode = Utils.findRequiredView(source, R.id.module_order_refill_credit_card_scan_mode, "field 'mCreditCardScanMode'");
    target.mCreditCardInfoMode = Utils.findRequiredView(source, R.id.module_order_refill_credit_card_info_mode, "field 'mCreditCardInfoMode'");
    target.mCreditCardCCValue = Utils.findRequiredViewAsType(source, R.id.module_order_refill_credit_card_info_mode_cc_value, "field 'mCreditCardCCValue'", TextView.class);
    target.mCreditCardExpirationValue = Utils.findRequiredViewAsType(source, R.id.module_order_refill_credit_card_info_mode_expiration_value, "field 'mCreditCardExpirationValue'", TextView.class);
    view = Utils.findRequiredView(source, R.id.module_order_refill_credit_card_scan_root, "method 'onCreditCardScanClickAsked'");
    scanRootView = view;
    // The debouncing listener ignores clicks that come in quick succession, so one tap cannot ask
    // the module for two scans.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCreditCardScanClickAsked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The cleared target marks the binding as spent, which is why a repeated unbind throws instead
    // of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTitle = null;
    target.mSubTitle = null;
    target.mCreditCardScanMode = null;
    target.mCreditCardInfoMode = null;
    target.mCreditCardCCValue = null;
    target.mCreditCardExpirationValue = null;

    // Removing the listener stops the scan-root view from holding a reference to the fragment
    // after it is unbound.
    scanRootView.setOnClickListener(null);
    scanRootView = null;

    this.target = null;
  }
}
