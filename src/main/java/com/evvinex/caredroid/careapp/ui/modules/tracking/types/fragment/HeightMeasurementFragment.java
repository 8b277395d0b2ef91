/*
 * Height input that switches between one metric field and separate feet and inches fields,
 * according to the unit system held by the parent class. getValue reports the amount in the SI
 * base unit, converting imperial input first. restoreField turns a stored SI value back into
 * whichever field layout is active.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment;

import android.view.View;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.HeightDataType;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.utils.UnitSystem;

import javax.measure.quantity.Length;
import javax.measure.unit.NonSI;

import org.jscience.physics.amount.Amount;

public class HeightMeasurementFragment extends UnitMeasurementFragment<HeightDataType, Length> {

	// ========================================================================================
	// Data
	// ========================================================================================

	@Override
	public Float getValue() {
		float value;

		if (UnitSystem.isMetric(mSystem)) {
			// Metric mode reads one field; an empty or unparsable field gives NaN.
			value = coerceToFloat(ClearEditText.getTrimmedText(mValue));
		} else {
			// For example, 5 ft 11 in → 60 + 11 = 71 in; empty fields count as 0.
			int feet = coerceToInt(ClearEditText.getTrimmedText(mValue));
			int inches = coerceToInt(ClearEditText.getTrimmedText(mValue2));

			double asInches = Amount.valueOf(feet, NonSI.FOOT).doubleValue(NonSI.INCH);
			value = (float) asInches + inches;
		}

		// No entry (NaN, or 0 from empty imperial fields) and an explicit zero both yield null.
		if (Float.isNaN(value) || value == 0) {
			return null;
		}

		// Treats the number as being in the SI or non-SI base unit according to the system, then
		// converts it to the SI base unit.
		return (float) Amount.valueOf(value, UnitSystem.isMetric(mSystem) ? getBaseUnitSI() : getBaseUnitNonSI()).doubleValue(getBaseUnitSI());
	}

	@Override
	public void setFieldsFromMeasurement(String value) {
		// Throws NumberFormatException on non-numeric input.
		float avalue = Float.parseFloat(value);

		restoreField(avalue);
	}

	// ========================================================================================
	// Methods
	// ========================================================================================

	@Override
	protected void setUnitSystem(@UnitSystem.Unit int system) {
		super.setUnitSystem(system);

		// Metric mode hides the inches field and removes the focus link; imperial mode shows it
		// and sends focus from feet to inches.
		if (UnitSystem.isMetric(mSystem)) {
			mValue.setNextFocusDownId(-1);
			mValue.setHint(R.string.module_tracking_measurement_length_cm);
			mValue2.setVisibility(View.GONE);
		} else {
			mValue.setNextFocusDownId(mValue2.getId());
			mValue.setHint(R.string.module_tracking_measurement_length_ft);
			mValue2.setHint(R.string.module_tracking_measurement_length_in);
			mValue2.setVisibility(View.VISIBLE);
		}
	}

	private void restoreField(float value) {
		if (UnitSystem.isMetric(mSystem)) {
			// Metric mode rounds to a whole number, so 172.6 → "173".
			mValue.setText(String.valueOf(Math.round(value)));
		} else {
			// Converts the stored SI amount to the non-SI base unit before it is split.
			Amount<Length> amountBase = Amount.valueOf(value, getBaseUnitSI());
			Amount<Length> amountTarget = amountBase.to(getBaseUnitNonSI());

			// Split the rounded total so that e.g. 71.7 in becomes 6 ft 0 in
			final long totalInches = Math.round(amountTarget.getEstimatedValue());
			final long feet = totalInches / 12;
			final long inches = totalInches % 12;

			mValue.setText(String.valueOf(feet));
			mValue2.setText(String.valueOf(inches));
		}
	}
}
