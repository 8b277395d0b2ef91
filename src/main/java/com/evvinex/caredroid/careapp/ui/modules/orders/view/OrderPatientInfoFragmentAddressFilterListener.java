/*
 * When address autocompletion filtering finishes with at least one result and the fragment's view
 * is still available, fetches details for the first suggestion and closes the drop-down; otherwise
 * nothing happens.
 */
package com.evvinex.caredroid.careapp.ui.modules.orders.view;

import android.widget.Filter;

class OrderPatientInfoFragmentAddressFilterListener implements Filter.FilterListener {

	private OrderPatientInfoFragment fragment;

	OrderPatientInfoFragmentAddressFilterListener(OrderPatientInfoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onFilterComplete(int count) {
		if (fragment.ensureView() && count > 0) {
			// Set the first one automatically
			fragment.fetchPlaceDetails(0);
			fragment.mAddressLine1Edit.dismissDropDown();
		}
	}
}
