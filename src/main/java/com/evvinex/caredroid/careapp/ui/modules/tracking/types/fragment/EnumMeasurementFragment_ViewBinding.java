/*
 * Binds the enum fragment's spinner to its view by id, throwing when the layout lacks it, and
 * clears the field on unbind.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.HighlightSelectedSpinner;

public class EnumMeasurementFragment_ViewBinding<T extends EnumMeasurementFragment> extends BaseMeasurementFragment_ViewBinding<T> {
  @UiThread
  public EnumMeasurementFragment_ViewBinding(T target, View source) {
    super(target, source);

    target.mSpinner = Utils.findRequiredViewAsType(source, R.id.module_tracking_measurement_value, "field 'mSpinner'", HighlightSelectedSpinner.class);
  }

  @Override
  public void unbind() {
    // The local copy keeps the target reachable for clearing after the superclass unbind.
    T target = this.target;
    super.unbind();

    target.mSpinner = null;
  }
}
