/*
 * Whole-number input with a unit label. Typed text is read as an Integer, or null when empty, and
 * a stored string is checked and then shown as it is.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.NumberDataType;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;

public class NumberMeasurementFragment extends BaseMeasurementFragment<NumberDataType> {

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
		// Done on this single field triggers the collapse.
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
	public Object getValue() {
		String text = ClearEditText.getTrimmedText(mValue);
		// Non-integer text such as "1.5" makes parseInt throw NumberFormatException here instead
		// of returning null.
		return TextUtils.isEmpty(text) ? null : Integer.valueOf(Integer.parseInt(text));
	}

	@Override
	public void setFieldsFromMeasurement(String value) {
		// Parsed only to reject non-integer input by throwing; the original string is shown
		// unchanged.
		Integer.parseInt(value);

		mValue.setText(value);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.view_module_tracking_measurement_number;
	}
}
