/*
 * Connects QuestionsOnPrevOrdersDialog to its layout with ButterKnife: it binds the description
 * view and sends clicks on the "got it" button to onGotItClicked through a debouncing listener.
 * unbind clears the field and the listener and can run only once.
 */
package com.evvinex.caredroid.careapp.ui.modules.orders.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;

public class QuestionsOnPrevOrdersDialog_ViewBinding<T extends QuestionsOnPrevOrdersDialog> implements Unbinder {
  protected T target;

  private View gotItView;

  @UiThread
  public QuestionsOnPrevOrdersDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mDescription = Utils.findRequiredViewAsType(source, R.id.dialog_questions_on_prev_orders_description, "field 'mDescription'", SpannableTextView.class);
    // Throws when the layout has no "got it" view, so a layout that lacks the button fails as soon
    // as the view is bound.
    view = Utils.findRequiredView(source, R.id.dialog_questions_on_prev_orders_got_it, "method 'onGotItClicked'");
    gotItView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGotItClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The cleared target marks the binding as spent, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mDescription = null;

    // Removing the click listener stops the button from holding a reference to the dialog after
    // unbinding.
    gotItView.setOnClickListener(null);
    gotItView = null;

    this.target = null;
  }
}
