package com.evvinex.caredroid.careapp.ui.modules.todos;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnLayout;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.mobeta.android.dslv.DragSortListView;

public class TodosFragment_ViewBinding<T extends TodosFragment> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove the listener set on this view.
   */
  private View assignButtonView;

  private View sendButtonView;

  @UiThread
  public TodosFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.mTodoList = Utils.findRequiredViewAsType(source, R.id.module_todo_list, "field 'mTodoList'", DragSortListView.class);
    target.mTodoEditTxt = Utils.findRequiredViewAsType(source, R.id.todo_sticky_view_edit, "field 'mTodoEditTxt'", ClearEditText.class);
    target.mQuickReturnLayout = Utils.findRequiredViewAsType(source, R.id.module_todo_quick_return, "field 'mQuickReturnLayout'", QuickReturnLayout.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.module_todo_swipe_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayoutExt.class);
    View view;
    view = Utils.findRequiredView(source, R.id.todo_sticky_view_assign, "field 'mTodoAssignBton' and method 'onAssignButtonClicked'");
    target.mTodoAssignBton = Utils.castView(view, R.id.todo_sticky_view_assign, "field 'mTodoAssignBton'", Button.class);
    assignButtonView = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been handled, so
    // a quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAssignButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.todo_sticky_view_send, "method 'onSendButtonClicked'");
    sendButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendButtonClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTodoList = null;
    target.mTodoEditTxt = null;
    target.mQuickReturnLayout = null;
    target.mSwipeRefreshLayout = null;
    target.mTodoAssignBton = null;

    assignButtonView.setOnClickListener(null);
    assignButtonView = null;
    sendButtonView.setOnClickListener(null);
    sendButtonView = null;

    this.target = null;
  }
}
