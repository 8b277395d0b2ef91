/*
 * After each edit of the birthday field, stores the picker's date string in the page data under
 * BIRTHDAY_KEY and notifies the fragment, passing whether it differs from the previously stored
 * value.
 */
package com.evvinex.caredroid.careapp.ui.modules.orders.view;

import android.text.Editable;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.ui.modules.orders.page.OrderPatientInfoPage;
import com.evvinex.caredroid.careapp.ui.utils.SimpleTextWatcher;

class OrderPatientInfoFragmentBirthdayTextWatcher extends SimpleTextWatcher {

	private OrderPatientInfoFragment fragment;

	OrderPatientInfoFragmentBirthdayTextWatcher(OrderPatientInfoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The value comes from the picker's formatted date rather than from the edited text s.
		String newValue = fragment.mBirthdatePicker.getDateStr();
		String oldValue = fragment.mPage.getData().getString(OrderPatientInfoPage.BIRTHDAY_KEY);

		fragment.mPage.getData().putString(OrderPatientInfoPage.BIRTHDAY_KEY, newValue);

		fragment.notifyPageDataChanged(!TextUtils.equals(oldValue, newValue));
	}
}
