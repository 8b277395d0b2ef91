/*
 * Binds the wallet fragment's list, quick-return layout and swipe-refresh layout from the inflated
 * view, and routes the list's item click and long-click events to the fragment's handler methods.
 * The constructor does all the binding. unbind reverses it by clearing the fields and listeners,
 * and it may run only once.
 */
package com.evvinex.caredroid.careapp.ui.modules.wallet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnLayout;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;

public class WalletFragment_ViewBinding<T extends WalletFragment> implements Unbinder {
  protected T target;

  /**
   * Keeps the list view after binding so that unbind can remove the listeners set on it.
   */
  private View view2131690622;

  @UiThread
  public WalletFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the list is missing from the layout. The description names every
    // field and method that depends on this view.
    view = Utils.findRequiredView(source, R.id.module_wallet_list, "field 'mInsuranceCardsList', method 'onInsuranceCardClickAsked', and method 'onInsuranceCardLongClickAsked'");
    target.mInsuranceCardsList = Utils.castView(view, R.id.module_wallet_list, "field 'mInsuranceCardsList'", ListView.class);
    view2131690622 = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(
          AdapterView<?> parent,
          View itemView,
          int position,
          long id
      ) {
        target.onInsuranceCardClickAsked(parent, itemView, position, id);
      }
    });
    ((AdapterView<?>) view).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(
          AdapterView<?> parent,
          View itemView,
          int position,
          long id
      ) {
        // The fragment's return value decides whether the long press is consumed.
        return target.onInsuranceCardLongClickAsked(parent, itemView, position, id);
      }
    });
    target.mQuickReturnLayout = Utils.findRequiredViewAsType(source, R.id.module_wallet_quick_return, "field 'mQuickReturnLayout'", QuickReturnLayout.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.module_wallet_swipe_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayoutExt.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is set to null at the end of unbind, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mInsuranceCardsList = null;
    target.mQuickReturnLayout = null;
    target.mSwipeRefreshLayout = null;

    ((AdapterView<?>) view2131690622).setOnItemClickListener(null);
    ((AdapterView<?>) view2131690622).setOnItemLongClickListener(null);
    view2131690622 = null;

    this.target = null;
  }
}
