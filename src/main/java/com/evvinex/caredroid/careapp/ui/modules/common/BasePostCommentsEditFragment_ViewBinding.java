/*
 * Fills the three @BindView fields of BasePostCommentsEditFragment. The constructor finds the
 * toolbar, swipe-refresh layout and quick-return layout in the source view and assigns them to the
 * target, and unbind clears them again.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnLayout;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;

public class BasePostCommentsEditFragment_ViewBinding<T extends BasePostCommentsEditFragment> implements Unbinder {
  protected T target;

  @UiThread
  public BasePostCommentsEditFragment_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws with the field's name if the id is missing or the view has
    // another type, so the layout must contain all three ids.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.module_base_post_comment_edit_toolbar, "field 'mToolbar'", Toolbar.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.module_base_post_comment_edit_swipe_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayoutExt.class);
    target.mQuickReturnLayout = Utils.findRequiredViewAsType(source, R.id.module_base_post_comment_edit_quick_return, "field 'mQuickReturnLayout'", QuickReturnLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call throws, because the first one sets target to null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mToolbar = null;
    target.mSwipeRefreshLayout = null;
    target.mQuickReturnLayout = null;

    this.target = null;
  }
}
