/*
 * Single decimal input with a unit label. Typed text becomes a Float, or null, and a stored string
 * is checked and then shown through StringExt.stripTrailingZeros.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment;

import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.FloatDataType;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.utils.StringExt;

public class FloatMeasurementFragment extends BaseMeasurementFragment<FloatDataType> {

	// ========================================================================================
	// View Binding
	// ========================================================================================

	@BindView(R.id.module_tracking_measurement_type)
	TextView mUnit;

	@BindView(R.id.module_tracking_measurement_value)
	EditText mValue;

	// ========================================================================================
	// LifeCycle
	// ========================================================================================

	@Override
	protected void bindView() {
		// Asks for a numeric keyboard that allows a decimal point.
		mValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		mValue.setOnEditorActionListener(this);
		mValue.setHint(getDataType().getName());
		mValue.addTextChangedListener(mWarningValidator);
		mUnit.setText(getDataType().getUnit());
	}

	// ========================================================================================
	// Data
	// ========================================================================================

	@Override
	public void clearView() {
		mValue.setText(null);
	}

	@Override
	public Float getValue() {
		// Uses a null default, so empty or unparsable text yields null rather than NaN.
		return coerceToFloat(ClearEditText.getTrimmedText(mValue), null);
	}

	@Override
	public void setFieldsFromMeasurement(String value) {
		// Parsed only to throw NumberFormatException on non-numeric input; the result is discarded
		// and the original string is displayed.
		Float.parseFloat(value);

		mValue.setText(StringExt.stripTrailingZeros(value));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.view_module_tracking_measurement_number;
	}
}
