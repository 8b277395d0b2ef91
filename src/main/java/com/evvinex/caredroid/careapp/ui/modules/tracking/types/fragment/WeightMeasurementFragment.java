/*
 * Reads one decimal weight from a single text field and converts between the user's unit system
 * and the data type's SI base unit. Typed text is read as SI or non-SI according to mSystem;
 * getValue returns the SI figure, getValueForPreview a string formatted in the displayed system,
 * and setFieldsFromMeasurement converts a stored SI value into the displayed system.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment;

import android.text.InputType;
import android.view.View;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.WeightDataType;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.utils.UnitSystem;

import javax.measure.quantity.Mass;

import org.jscience.physics.amount.Amount;

public class WeightMeasurementFragment extends UnitMeasurementFragment<WeightDataType, Mass> {

    @Override
    protected void bindView() {
        super.bindView();
        // Weight is a single decimal number, so the second value field is hidden.
        mValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        mValue2.setVisibility(View.GONE);
    }

    @Override
    public Object getValueForPreview() {
        final float fValue = coerceToFloat(ClearEditText.getTrimmedText(mValue));
        // A NaN from coerceToFloat is treated as no entry and yields null.
        if (Float.isNaN(fValue)) {
            return null;
        }

        if (UnitSystem.isMetric(mSystem)) {
            final Amount<Mass> mass = Amount.valueOf(fValue, getBaseUnitSI());
            return getDataType().formatSI(mass);
        } else {
            final Amount<Mass> mass = Amount.valueOf(fValue, getBaseUnitNonSI());
            return getDataType().formatNonSI(mass);
        }
    }

    @Override
    public Float getValue() {
        final float fValue = coerceToFloat(ClearEditText.getTrimmedText(mValue));
        if (Float.isNaN(fValue)) {
            return null;
        }

        // Read in the unit shown to the user, then converted to the SI base unit, so the result
        // does not depend on the system used while typing.
        final Amount<Mass> mass = Amount.valueOf(fValue, UnitSystem.isMetric(mSystem) ? getBaseUnitSI() : getBaseUnitNonSI());
        return (float) mass.doubleValue(getBaseUnitSI());
    }

    @Override
    public void setFieldsFromMeasurement(String value) {
        restoreField(Float.parseFloat(value));
    }

    @Override
    protected void setUnitSystem(@UnitSystem.Unit int system) {
        super.setUnitSystem(system);
        // The hint names the expected unit; existing text is not converted when the system
        // changes.
        mValue.setHint(UnitSystem.isMetric(mSystem) ? R.string.module_tracking_measurement_weight_kg : R.string.module_tracking_measurement_weight_lbs);
    }

    private void restoreField(float value) {
        // Stored values are SI, so in non-SI mode they are converted before display.
        if (!UnitSystem.isMetric(mSystem)) {
            final Amount<Mass> mass = Amount.valueOf(value, getBaseUnitSI());
            value = (float) mass.doubleValue(getBaseUnitNonSI());
        }
        // Unlike the temperature field, negative values are displayed unchanged.
        mValue.setText(getDataType().formatAndTrim(value, null));
    }
}
