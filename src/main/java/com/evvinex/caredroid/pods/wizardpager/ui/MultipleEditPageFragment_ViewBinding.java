/*
 * Binds MultipleEditPageFragment's four view fields to views found by id under a source view.
 * Clicks on the action view are routed to onActionClickAsked through a debouncing listener. unbind
 * reverses every step and clears target, so calling it twice throws IllegalStateException.
 */
package com.evvinex.caredroid.pods.wizardpager.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class MultipleEditPageFragment_ViewBinding<T extends MultipleEditPageFragment> implements Unbinder {
  protected T target;

  /**
   * Keeps the action view so that unbind can remove its click listener.
   */
  private View view2131691052;

  @UiThread
  public MultipleEditPageFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails when the id is missing or the view has the wrong type.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.pods_wizard_fragment_page_multiple_edit_title, "field 'mTitleView'", TextView.class);
    target.mEditContainerView = Utils.findRequiredViewAsType(source, R.id.pods_wizard_fragment_page_multiple_edit_container, "field 'mEditContainerView'", LinearLayout.class);
    target.mEditView = Utils.findRequiredViewAsType(source, R.id.pods_wizard_fragment_page_multiple_edit, "field 'mEditView'", AutoCompleteTextView.class);
    view = Utils.findRequiredView(source, R.id.pods_wizard_fragment_page_multiple_edit_action, "field 'mActionView' and method 'onActionClickAsked'");
    target.mActionView = Utils.castView(view, R.id.pods_wizard_fragment_page_multiple_edit_action, "field 'mActionView'", TextView.class);
    view2131691052 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onActionClickAsked(clickedView);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTitleView = null;
    target.mEditContainerView = null;
    target.mEditView = null;
    target.mActionView = null;

    // Removing the listener stops clicks from reaching a fragment that has already been unbound.
    view2131691052.setOnClickListener(null);
    view2131691052 = null;

    this.target = null;
  }
}
