/*
 * Binds the cancel and save buttons found under a source view to the target fragment's
 * onCancelButtonClicked and onSaveButtonClicked through ButterKnife debouncing click listeners.
 * The constructor keeps the target and each button found, and unbind removes the listeners and
 * drops those references.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import com.evvinex.caredroid.careapp.R;

public class BaseEditFragment_ViewBinding<T extends BaseEditFragment> implements Unbinder {
  protected T target;

  private View cancelButton;

  private View saveButton;

  @UiThread
  public BaseEditFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View cancelCodeButton = source.findViewById(R.id.module_cancel_save_control_cancel_bton);
    // Either button may be missing from the layout; a missing one stays null and unbind skips it.
    if (cancelCodeButton != null) {
      cancelButton = cancelCodeButton;
      cancelCodeButton.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.onCancelButtonClicked();
        }
      });
    }

    View saveCodeButton = source.findViewById(R.id.module_cancel_save_control_save_bton);
    if (saveCodeButton != null) {
      saveButton = saveCodeButton;
      saveCodeButton.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.onSaveButtonClicked();
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    if (cancelButton != null) {
      cancelButton.setOnClickListener(null);
      cancelButton = null;
    }
    if (saveButton != null) {
      saveButton.setOnClickListener(null);
      saveButton = null;
    }

    // Clearing target last is what makes the check above catch a repeated unbind.
    this.target = null;
  }
}
