/*
 * Mirrors a text field into the page data under the given key, storing null for null, empty or
 * whitespace-only input, and tells the fragment whether the stored value changed.
 */
package com.evvinex.caredroid.careapp.ui.modules.orders.view;

import android.text.Editable;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.ui.utils.SimpleTextWatcher;

class OrderPatientInfoFragmentFieldTextWatcher extends SimpleTextWatcher {

	private OrderPatientInfoFragment fragment;
	private String key;

	OrderPatientInfoFragmentFieldTextWatcher(OrderPatientInfoFragment fragment, String key) {
		this.fragment = fragment;
		this.key = key;
	}

	@Override
	public void afterTextChanged(Editable s) {
		String oldValue = fragment.mPage.getData().getString(key);
		String newValue = null;

		if (s != null && !TextUtils.isEmpty(s.toString().trim())) {
			// Non-blank text is stored untrimmed: " Main St " keeps its spaces, while "   "
			// becomes null.
			newValue = s.toString();
		}

		fragment.mPage.getData().putString(key, newValue);

		fragment.notifyPageDataChanged(!TextUtils.equals(oldValue, newValue));
	}
}
