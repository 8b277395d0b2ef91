/*
 * Binds the fragment's list, toolbar and checkbox fields from the inflated view and routes list
 * item clicks to onCiurlClicked. unbind reverses the binding by clearing those fields and the
 * click listener. Each required lookup throws when its id is missing from the layout, and the
 * description string it is given names the field in that error.
 */
package com.evvinex.caredroid.careapp.ui.modules.debug.ciuri;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class DebugCiuriFragment_ViewBinding<T extends DebugCiuriFragment> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can remove the item click listener from the same list view after the target's
   * field has been cleared.
   */
  private View ciUriListView;

  @UiThread
  public DebugCiuriFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.debug_ciuri_list, "field 'mCiUriList' and method 'onCiurlClicked'");
    target.mCiUriList = Utils.castView(view, R.id.debug_ciuri_list, "field 'mCiUriList'", ListView.class);
    ciUriListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // Forwards the adapter view, the clicked view, the position and the row id unchanged to
        // the fragment's handler.
        target.onCiurlClicked(p0, p1, p2, p3);
      }
    });
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.module_debug_ciuri_edit_toolbar, "field 'mToolbar'", Toolbar.class);
    target.mShowNotification = Utils.findRequiredViewAsType(source, R.id.debug_ciuri_notification, "field 'mShowNotification'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is set to null at the end of unbind, so a second call fails here instead of clearing
    // the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mCiUriList = null;
    target.mToolbar = null;
    target.mShowNotification = null;

    ((AdapterView<?>) ciUriListView).setOnItemClickListener(null);
    ciUriListView = null;

    this.target = null;
  }
}
