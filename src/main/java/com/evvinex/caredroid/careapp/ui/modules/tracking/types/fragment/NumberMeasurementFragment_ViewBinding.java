/*
 * Binds the unit label and value field of a number fragment by id, throwing when the layout lacks
 * either, and nulls both on unbind.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class NumberMeasurementFragment_ViewBinding<T extends NumberMeasurementFragment> extends BaseMeasurementFragment_ViewBinding<T> {
  @UiThread
  public NumberMeasurementFragment_ViewBinding(T target, View source) {
    super(target, source);

    target.mUnit = Utils.findRequiredViewAsType(source, R.id.module_tracking_measurement_type, "field 'mUnit'", TextView.class);
    target.mValue = Utils.findRequiredViewAsType(source, R.id.module_tracking_measurement_value, "field 'mValue'", EditText.class);
  }

  @Override
  public void unbind() {
    // Keeps the target in a local so both fields can be nulled after the superclass unbind.
    T target = this.target;
    super.unbind();

    target.mUnit = null;
    target.mValue = null;
  }
}
