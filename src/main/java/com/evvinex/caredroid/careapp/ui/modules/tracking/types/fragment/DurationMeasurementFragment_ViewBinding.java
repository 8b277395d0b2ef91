/*
 * Binds the type label and the two value fields of a duration fragment to their views by id, and
 * clears them again on unbind. The lookup throws when a required view is missing from the layout.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class DurationMeasurementFragment_ViewBinding<T extends DurationMeasurementFragment> extends BaseMeasurementFragment_ViewBinding<T> {
  @UiThread
  public DurationMeasurementFragment_ViewBinding(T target, View source) {
    super(target, source);

    target.mTypeLabel = Utils.findRequiredViewAsType(source, R.id.module_tracking_measurement_type, "field 'mTypeLabel'", TextView.class);
    target.mValue = Utils.findRequiredViewAsType(source, R.id.module_tracking_measurement_value_1, "field 'mValue'", EditText.class);
    target.mValue2 = Utils.findRequiredViewAsType(source, R.id.module_tracking_measurement_value_2, "field 'mValue2'", EditText.class);
  }

  @Override
  public void unbind() {
    // Keeps the target in a local so its fields can still be cleared after the superclass unbind
    // runs.
    T target = this.target;
    super.unbind();

    target.mTypeLabel = null;
    target.mValue = null;
    target.mValue2 = null;
  }
}
