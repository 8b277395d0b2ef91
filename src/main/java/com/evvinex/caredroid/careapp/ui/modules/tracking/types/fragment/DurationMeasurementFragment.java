/*
 * Collects a duration as hours and minutes in two fields and converts it to total seconds, then to
 * the subclass's base unit. It reverses that conversion when refilling the fields from a stored
 * value. Both fields feed the shared validator watcher, and the minutes field handles the Done
 * action.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment;

import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.DurationDataType;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;

import java.util.concurrent.TimeUnit;

import javax.measure.quantity.Duration;
import javax.measure.unit.NonSI;
import javax.measure.unit.SI;
import javax.measure.unit.Unit;

import org.jscience.physics.amount.Amount;

public abstract class DurationMeasurementFragment<T extends DurationDataType> extends BaseMeasurementFragment<T> {

	// ========================================================================================
	// View Binding
	// ========================================================================================

	@BindView(R.id.module_tracking_measurement_type)
	TextView mTypeLabel;

	@BindView(R.id.module_tracking_measurement_value_1)
	protected EditText mValue;

	@BindView(R.id.module_tracking_measurement_value_2)
	protected EditText mValue2;

	// ========================================================================================
	// LifeCycle
	// ========================================================================================

	@Override
	protected void bindView() {
		mTypeLabel.setText(getDataType().getName());

		// Only the minutes field, the last one, reacts to Done.
		mValue2.setOnEditorActionListener(this);

		mValue.setHint(R.string.module_tracking_measurement_time_hours);
		mValue2.setHint(R.string.module_tracking_measurement_time_mins);

		mValue.addTextChangedListener(mWarningValidator);
		mValue2.addTextChangedListener(mWarningValidator);

		// Hours are limited to four characters and minutes to two.
		mValue.setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(4)
		});
		mValue2.setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(2)
		});
	}

	// ========================================================================================
	// Data
	// ========================================================================================

	@Override
	public void clearView() {
		mValue.setText(null);
		mValue2.setText(null);
	}

	@Override
	public Number getValue() {
		// Returns null only when both fields are empty. If just one is filled, the other counts as
		// 0, and so does any unparsable text, through coerceToInt.
		if (TextUtils.isEmpty(mValue.getText()) && TextUtils.isEmpty(mValue2.getText())) {
			return null;
		}

		final int hours = coerceToInt(ClearEditText.getTrimmedText(mValue));
		final int minutes = coerceToInt(ClearEditText.getTrimmedText(mValue2));

		return normalize(hours, minutes);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.view_module_tracking_measurement_duration;
	}

	protected Number normalize(int hours, int minutes) {
		// For example, 1 h 30 min → 3600 + 1800 = 5400 s. With a seconds base unit this is
		// returned as a boxed long; otherwise JScience converts it to a double in the base unit.
		long seconds = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes);

		Unit<Duration> unit = getBaseUnit();
		if (unit == SI.SECOND) {
			return seconds;
		} else {
			return Amount.valueOf(seconds, SI.SECOND).doubleValue(unit);
		}
	}

	@Override
	public void setFieldsFromMeasurement(String value) {
		// Throws NumberFormatException for non-numeric input before any field changes.
		float fvalue = Float.parseFloat(value);

		long svalue;
		Unit<Duration> unit = getBaseUnit();
		if (unit == SI.SECOND) {
			// With seconds as the base unit, the cast drops any fractional part.
			svalue = (long) fvalue;
		} else {
			svalue = Amount.valueOf(fvalue, unit).longValue(SI.SECOND);
		}

		// For example, 5400 s → 90 min → 1 h and 30 min.
		long minutes = Amount.valueOf(svalue, SI.SECOND).longValue(NonSI.MINUTE);

		long hours = minutes / 60;
		long mins = minutes % 60;

		// A zero part leaves its field untouched, so a caller that needs an empty field must clear
		// the view first.
		if (hours != 0L) {
			mValue.setText(String.valueOf(hours));
		}

		if (mins != 0L) {
			mValue2.setText(String.valueOf(mins));
		}
	}

	// ========================================================================================
	// Abstract
	// ========================================================================================

	protected abstract Unit<Duration> getBaseUnit();
}
