/*
 * Binds the reminders edit fragment's root, container and add text view to its fields, and routes
 * clicks on the add view to onAddReminderClicked. unbind clears every field and the listener the
 * constructor set. The constructor needs the inflated source view and runs on the UI thread;
 * unbind may run only once.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class BaseRemindersEditFragment_ViewBinding<T extends BaseRemindersEditFragment> implements Unbinder {
  protected T target;

  private View addView;

  @UiThread
  public BaseRemindersEditFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.mRootView = Utils.findRequiredViewAsType(source, R.id.module_reminders_edit_root, "field 'mRootView'", LinearLayout.class);
    target.mContainer = Utils.findRequiredViewAsType(source, R.id.module_reminders_edit_container, "field 'mContainer'", LinearLayout.class);
    View view = Utils.findRequiredView(source, R.id.list_item_reminder_edit_add_text, "field 'mAddView' and method 'onAddReminderClicked'");
    target.mAddView = Utils.castView(view, R.id.list_item_reminder_edit_add_text, "field 'mAddView'", TextView.class);
    // Keeps the add view so that unbind can still detach its click listener after the target's
    // field has been cleared.
    addView = view;
    // DebouncingOnClickListener filters out repeated clicks that arrive together, so a quick
    // double tap calls onAddReminderClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onAddReminderClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRootView = null;
    target.mContainer = null;
    target.mAddView = null;

    addView.setOnClickListener(null);
    addView = null;

    this.target = null;
  }
}
