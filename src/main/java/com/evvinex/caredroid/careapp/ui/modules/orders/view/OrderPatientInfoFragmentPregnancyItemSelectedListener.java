/*
 * Forwards each pregnancy spinner selection to the fragment's updatePregnancy, ignoring position
 * and id; clearing the selection does nothing.
 */
package com.evvinex.caredroid.careapp.ui.modules.orders.view;

import android.view.View;
import android.widget.AdapterView;

class OrderPatientInfoFragmentPregnancyItemSelectedListener implements AdapterView.OnItemSelectedListener {

	private OrderPatientInfoFragment fragment;

	OrderPatientInfoFragmentPregnancyItemSelectedListener(OrderPatientInfoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		fragment.updatePregnancy();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
}
