/*
 * Binds the tracking screen's views and dimension resources to the fragment's fields. Unbinding
 * clears the view fields but leaves the pixel dimensions in place. unbind may be called only once
 * after construction.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking;

import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnLayout;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;

public class TrackingFragment_ViewBinding<T extends TrackingFragment> implements Unbinder {
  protected T target;

  @UiThread
  public TrackingFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Each required lookup throws if the id is missing or the view has a different type.
    target.mQuickReturnLayout = Utils.findRequiredViewAsType(source, R.id.module_tracking_quick_return, "field 'mQuickReturnLayout'", QuickReturnLayout.class);
    target.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.module_tracking_swipe_refresh, "field 'mSwipeLayout'", SwipeRefreshLayoutExt.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.module_tracking_scroll, "field 'mScrollView'", ScrollView.class);
    target.mCardAnchor = Utils.findRequiredViewAsType(source, R.id.module_tracking_card_anchor, "field 'mCardAnchor'", FrameLayout.class);
    target.mAnchorParent = Utils.findRequiredViewAsType(source, R.id.module_tracking_anchor_parent, "field 'mAnchorParent'", ViewGroup.class);
    // Dimensions are read as whole pixel sizes from the source view's resources.
    Resources res = source.getResources();
    target.mCardPadding = res.getDimensionPixelSize(R.dimen.card_border_padding);
    target.mPaddingHeight = res.getDimensionPixelSize(R.dimen.quick_return_bottom_view_height);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call to unbind throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Only the view fields are cleared. mCardPadding and mPaddingHeight keep their values.
    target.mQuickReturnLayout = null;
    target.mSwipeLayout = null;
    target.mScrollView = null;
    target.mCardAnchor = null;
    target.mAnchorParent = null;

    this.target = null;
  }
}
