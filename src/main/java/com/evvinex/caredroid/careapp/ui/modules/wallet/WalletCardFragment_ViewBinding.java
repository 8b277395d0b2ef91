/*
 * Binds the wallet card fragment's view fields by id and installs click listeners on the front and
 * back image containers that forward to the fragment's handlers. The constructor needs the
 * inflated root view. unbind reverses the work by clearing the fields, removing the listeners and
 * then dropping the target, so a second unbind throws IllegalStateException.
 */
package com.evvinex.caredroid.careapp.ui.modules.wallet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;

public class WalletCardFragment_ViewBinding<T extends WalletCardFragment> implements Unbinder {
  /**
   * The two containers are kept here so unbind can remove their listeners after the target's
   * fields have been cleared.
   */
  private View frontRootView;

  private View backRootView;

  protected T target;

  @UiThread
  public WalletCardFragment_ViewBinding(final T target, View view) {
    this.target = target;

    // Each required lookup fails with an error naming the field when the id is missing or the view
    // has the wrong type.
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(view, R.id.module_wallet_card_swipe_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayoutExt.class);
    target.mToolbar = Utils.findRequiredViewAsType(view, R.id.module_wallet_card_toolbar, "field 'mToolbar'", Toolbar.class);
    View view1 = Utils.findRequiredView(view, R.id.module_wallet_card_front_root, "field 'mFrontRoot' and method 'onInsuranceCardFrontClickAsked'");
    target.mFrontRoot = Utils.castView(view1, R.id.module_wallet_card_front_root, "field 'mFrontRoot'", FrameLayout.class);
    frontRootView = view1;
    // Debouncing listeners ignore rapid repeated clicks, so a quick double tap does not open the
    // photo viewer twice.
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInsuranceCardFrontClickAsked();
      }
    });
    target.mFrontImage = Utils.findRequiredViewAsType(view, R.id.module_wallet_card_front_img, "field 'mFrontImage'", ImageView.class);
    View view2 = Utils.findRequiredView(view, R.id.module_wallet_card_back_root, "field 'mBackRoot' and method 'onInsuranceCardBackClickAsked'");
    target.mBackRoot = Utils.castView(view2, R.id.module_wallet_card_back_root, "field 'mBackRoot'", FrameLayout.class);
    backRootView = view2;
    view2.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInsuranceCardBackClickAsked();
      }
    });
    target.mBackImage = Utils.findRequiredViewAsType(view, R.id.module_wallet_card_back_img, "field 'mBackImage'", ImageView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mSwipeRefreshLayout = null;
    target.mToolbar = null;
    target.mFrontRoot = null;
    target.mFrontImage = null;
    target.mBackRoot = null;
    target.mBackImage = null;

    // Listeners are removed through the stored views, because the target's fields are already null
    // at this point.
    frontRootView.setOnClickListener(null);
    frontRootView = null;
    backRootView.setOnClickListener(null);
    backRootView = null;

    // Clearing target last marks the binding as unbound for the check at the start of unbind.
    this.target = null;
  }
}
