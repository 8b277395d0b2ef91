/*
 * Lets the user pick one option of an enum data type from a spinner. The first entry is a "no
 * selection" placeholder, so spinner positions are offset by one from the data type's list of
 * types. Labels come from mapping each type key to its display name. getValue and
 * setFieldsFromMeasurement translate between keys and spinner positions.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment;

import android.widget.ArrayAdapter;

import butterknife.BindView;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.EnumDataType;
import com.evvinex.caredroid.careapp.ui.view.HighlightSelectedSpinner;
import com.evvinex.caredroid.careapp.utils.ListProcessor;

import java.util.ArrayList;
import java.util.List;

public class EnumMeasurementFragment extends BaseMeasurementFragment<EnumDataType> implements ListProcessor.ListMapper<String, String> {

	// ========================================================================================
	// View Binding
	// ========================================================================================

	@BindView(R.id.module_tracking_measurement_value)
	HighlightSelectedSpinner mSpinner;

	// ========================================================================================
	// LifeCycle
	// ========================================================================================

	@Override
	protected void bindView() {
		List<String> list = new ArrayList<>();
		// Position 0 is the placeholder, filled in with the data type's name.
		list.add(getString(R.string.module_tracking_edit_no_selection, getDataType().getName()));
		// map2(this) uses the map method below to turn each type key into its display label.
		list.addAll(
			ListProcessor.fromCollection(getDataType().getTypes())
			.map2(this)
			.toList()
		);

		String[] entries = list.toArray(new String[list.size()]);
		ArrayAdapter<String> adapter = mSpinner.createArrayAdapter(entries, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
		mSpinner.setAdapter(adapter);
	}

	// ========================================================================================
	// Data
	// ========================================================================================

	@Override
	public void clearView() {
		// Selecting the placeholder means no value.
		mSpinner.setSelection(0);
	}

	@Override
	public String getValue() {
		int selection = mSpinner.getSelectedItemPosition();

		String value = null;
		// For example, position 2 maps to types index 1, and position 0 yields null.
		if (selection != 0) {
			value = getDataType().getTypes().get(selection - 1);
		}

		return value;
	}

	@Override
	public void setFieldsFromMeasurement(String value) {
		// An unknown value gives indexOf -1, so adding 1 selects the placeholder at position 0.
		mSpinner.setSelection(getDataType().getTypes().indexOf(value) + 1);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.view_module_tracking_measurement_enum;
	}

	// ========================================================================================
	// List Mapper
	// ========================================================================================

	@Override
	public String map(String input) {
		// Mapper called while the spinner entries are built.
		return getDataType().getEnumName(input);
	}
}
