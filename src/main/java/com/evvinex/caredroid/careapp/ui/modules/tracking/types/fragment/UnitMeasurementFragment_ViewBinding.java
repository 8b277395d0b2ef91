/*
 * Fills the unit spinner and both value fields of a unit measurement fragment from the layout root
 * after the base binding runs, and nulls them on unbind so the fragment stops holding the released
 * views.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.HighlightSelectedSpinner;

public class UnitMeasurementFragment_ViewBinding<T extends UnitMeasurementFragment> extends BaseMeasurementFragment_ViewBinding<T> {
    @UiThread
    public UnitMeasurementFragment_ViewBinding(T target, View source) {
        super(target, source);

        // Each lookup fails with an exception naming the field when the id is missing or has
        // another view type.
        target.mUnit = Utils.findRequiredViewAsType(source, R.id.module_tracking_measurement_type, "field 'mUnit'", HighlightSelectedSpinner.class);
        target.mValue = Utils.findRequiredViewAsType(source, R.id.module_tracking_measurement_value_1, "field 'mValue'", EditText.class);
        target.mValue2 = Utils.findRequiredViewAsType(source, R.id.module_tracking_measurement_value_2, "field 'mValue2'", EditText.class);
    }

    @Override
    public void unbind() {
        // Held in a local before super.unbind so the nulling below does not depend on this.target
        // afterwards.
        final T target = this.target;

        super.unbind();

        target.mUnit = null;
        target.mValue = null;
        target.mValue2 = null;
    }
}
