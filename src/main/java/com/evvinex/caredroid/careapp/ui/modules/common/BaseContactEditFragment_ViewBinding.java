/*
 * Connects the contact editor's import button to onImportContactClicked, in addition to the base
 * edit fragment's bindings. A debouncing listener collapses rapid repeated taps, and unbind clears
 * the listener and the view reference after the base bindings are released.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class BaseContactEditFragment_ViewBinding<T extends BaseContactEditFragment> extends BaseEditFragment_ViewBinding<T> {
  private View importButton;

  @UiThread
  public BaseContactEditFragment_ViewBinding(final T fragment, View source) {
    super(fragment, source);

    // Throws if the layout has no import button; the description string names the binding in that
    // error.
    importButton = Utils.findRequiredView(source, R.id.module_contact_edit_import_bton, "method 'onImportContactClicked'");
    importButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        fragment.onImportContactClicked();
      }
    });
  }

  @Override
  public void unbind() {
    super.unbind();
    importButton.setOnClickListener(null);
    importButton = null;
  }
}
