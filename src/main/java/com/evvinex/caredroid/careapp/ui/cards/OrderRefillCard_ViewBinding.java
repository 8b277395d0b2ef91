/*
 * Binds OrderRefillCard's refill button from an inflated view and later undoes the binding. The
 * constructor finds and casts the required button, stores it in the card, and routes debounced
 * clicks to onRequestRefillClick; unbind clears both the field and the listener.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class OrderRefillCard_ViewBinding<T extends OrderRefillCard> implements Unbinder {
  protected T target;

  private View refillButtonView;

  @UiThread
  public OrderRefillCard_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.order_refill_button, "field 'mRefillButton' and method 'onRequestRefillClick'");
    target.mRefillButton = Utils.castView(view, R.id.order_refill_button, "field 'mRefillButton'", Button.class);
    refillButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onRequestRefillClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails with an IllegalStateException, because the first one nulls target at
    // its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRefillButton = null;

    refillButtonView.setOnClickListener(null);
    refillButtonView = null;

    this.target = null;
  }
}
