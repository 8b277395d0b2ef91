/*
 * Binds the debug fragment's two buttons in a given view to click listeners that call the
 * fragment's handlers. It keeps the views so that unbind can detach the listeners once.
 */
package com.evvinex.caredroid.careapp.ui.welcome;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class WelcomePageDebugFragment_ViewBinding<T extends WelcomePageDebugFragment> implements Unbinder {
  protected T target;

  private View referralButtonView;

  private View closeButtonView;

  @UiThread
  public WelcomePageDebugFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source, and the quoted method name goes
    // into that error message.
    view = Utils.findRequiredView(source, R.id.welcome_page_debug_referral_bton, "method 'handleReferralSimulatorButton'");
    referralButtonView = view;
    view.setOnClickListener(new WelcomePageDebugFragmentReferralSimulatorClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.welcome_page_debug_close_bton, "method 'handleCloseButton'");
    closeButtonView = view;
    view.setOnClickListener(new WelcomePageDebugFragmentCloseButtonClickListener(this, target));
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target marks this binding as already unbound, so a second unbind call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");


    // Clearing the listeners removes the views' references to the fragment, which is held through
    // the listeners.
    referralButtonView.setOnClickListener(null);
    referralButtonView = null;
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;

    this.target = null;
  }
}
