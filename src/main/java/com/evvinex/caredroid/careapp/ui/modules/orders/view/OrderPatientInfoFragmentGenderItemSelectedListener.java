/*
 * On each gender spinner selection, updates the fragment's gender and then refreshes the pregnancy
 * question, always in that order; position and id are ignored, and clearing the selection does
 * nothing.
 */
package com.evvinex.caredroid.careapp.ui.modules.orders.view;

import android.view.View;
import android.widget.AdapterView;

class OrderPatientInfoFragmentGenderItemSelectedListener implements AdapterView.OnItemSelectedListener {

	private OrderPatientInfoFragment fragment;

	OrderPatientInfoFragmentGenderItemSelectedListener(OrderPatientInfoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		fragment.updateGender();
		fragment.refreshAreYouPregnantUi();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
}
