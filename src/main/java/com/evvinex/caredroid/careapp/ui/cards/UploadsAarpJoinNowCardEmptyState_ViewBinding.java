/*
 * Wires only the join-now button of the uploads empty-state card, with no field bindings. The
 * constructor attaches the debounced listener, and unbind removes it and clears the target,
 * throwing if called twice.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class UploadsAarpJoinNowCardEmptyState_ViewBinding<T extends UploadsAarpJoinNowCardEmptyState> implements Unbinder {
  protected T target;

  private View view2131689600;

  @UiThread
  public UploadsAarpJoinNowCardEmptyState_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Throws if the inflated layout lacks the join-now view, so the card layout must include it.
    view = Utils.findRequiredView(source, R.id.aarp_join_empty_state_join_now, "method 'onAarpJoinNowClicked'");
    view2131689600 = view;
    view.setOnClickListener(new UploadsAarpJoinNowCardEmptyStateJoinNowClickListener(this, target));
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    view2131689600.setOnClickListener(null);
    view2131689600 = null;

    this.target = null;
  }
}
