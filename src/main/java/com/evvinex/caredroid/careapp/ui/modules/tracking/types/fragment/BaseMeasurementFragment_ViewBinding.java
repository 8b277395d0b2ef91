package com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

/**
 * Binds the validator label that every measurement layout may hold; the subclasses' bindings add
 * their own views on top of it.
 */
public class BaseMeasurementFragment_ViewBinding<T extends BaseMeasurementFragment> implements Unbinder {
  protected T target;

  @UiThread
  public BaseMeasurementFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Optional: not every measurement layout holds the message label.
    target.mValidatorLabel = Utils.findOptionalViewAsType(source, R.id.module_tracking_measurement_message, "field 'mValidatorLabel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Subclass bindings must call this unbind (CallSuper); a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Cleared like a required field; on a layout without the label it was already null.
    target.mValidatorLabel = null;

    this.target = null;
  }
}
