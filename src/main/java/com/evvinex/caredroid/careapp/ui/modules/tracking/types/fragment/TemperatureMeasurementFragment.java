/*
 * Reads one decimal temperature from a single text field and converts between the user's unit
 * system and the data type's SI base unit. Typed text is read as SI or non-SI according to
 * mSystem; getValue always returns the SI figure, getValueForPreview a string formatted in the
 * displayed system, and setFieldsFromMeasurement converts a stored SI value back into the
 * displayed system before showing it.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment;

import android.text.InputType;
import android.view.View;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.TemperatureDataType;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.utils.UnitSystem;

import javax.measure.quantity.Temperature;

import org.jscience.physics.amount.Amount;

public class TemperatureMeasurementFragment extends UnitMeasurementFragment<TemperatureDataType, Temperature> {

    @Override
    protected void bindView() {
        super.bindView();
        // Only a single decimal number is entered here, so the second value field is hidden.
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
            final Amount<Temperature> temperature = Amount.valueOf(fValue, getBaseUnitSI());
            return getDataType().formatSI(temperature);
        } else {
            final Amount<Temperature> temperature = Amount.valueOf(fValue, getBaseUnitNonSI());
            return getDataType().formatNonSI(temperature);
        }
    }

    @Override
    public Float getValue() {
        final float fValue = coerceToFloat(ClearEditText.getTrimmedText(mValue));
        if (Float.isNaN(fValue)) {
            return null;
        }

        // Read in the unit the user sees, then converted to the SI base unit, so what is returned
        // is in SI terms whichever system was used for typing.
        final Amount<Temperature> temperature = Amount.valueOf(fValue, UnitSystem.isMetric(mSystem) ? getBaseUnitSI() : getBaseUnitNonSI());
        return (float) temperature.doubleValue(getBaseUnitSI());
    }

    @Override
    public void setFieldsFromMeasurement(String value) {
        restoreField(Float.parseFloat(value));
    }

    @Override
    protected void setUnitSystem(@UnitSystem.Unit int system) {
        super.setUnitSystem(system);
        // The hint names the expected unit; switching systems does not rewrite text already typed,
        // it only changes how getValue reads it.
        mValue.setHint(UnitSystem.isMetric(mSystem) ? R.string.module_tracking_measurement_temp_c : R.string.module_tracking_measurement_temp_f);
    }

    private void restoreField(float value) {
        // Stored values are SI, so in non-SI mode they are converted before display.
        if (!UnitSystem.isMetric(mSystem)) {
            final Amount<Temperature> temperature = Amount.valueOf(value, getBaseUnitSI());
            value = (float) temperature.doubleValue(getBaseUnitNonSI());
        }
        // Negative values are displayed as 0.
        mValue.setText(getDataType().formatAndTrim(Math.max(value, 0), null));
    }
}
