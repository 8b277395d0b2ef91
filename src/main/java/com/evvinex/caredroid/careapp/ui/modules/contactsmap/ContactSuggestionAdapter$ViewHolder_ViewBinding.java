/*
 * Connects a suggestion row's holder to its accept control. The constructor looks up the action
 * container in the row and throws if it is missing, then sends debounced clicks on it to the
 * holder's onSuggestAcceptClick. unbind removes that listener and drops both the view and the
 * holder, so nothing is left pointing at a recycled row.
 */
package com.evvinex.caredroid.careapp.ui.modules.contactsmap;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class ContactSuggestionAdapter$ViewHolder_ViewBinding<T extends ContactSuggestionAdapter.ViewHolder> implements Unbinder {
  protected T target;

  private View suggestAcceptView;

  @UiThread
  public ContactSuggestionAdapter$ViewHolder_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    suggestAcceptView = Utils.findRequiredView(source, R.id.contact_suggestions_action_container, "method 'onSuggestAcceptClick'");
    view = suggestAcceptView;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSuggestAcceptClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call fails here because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");


    suggestAcceptView.setOnClickListener(null);
    suggestAcceptView = null;

    this.target = null;
  }
}
