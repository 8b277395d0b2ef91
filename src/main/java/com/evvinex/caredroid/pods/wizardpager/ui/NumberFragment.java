/*
 * Specializes TextFragment for numeric entry: create stores the page key under "key" in the
 * arguments, and setInputType switches the inherited field to number input.
 */
package com.evvinex.caredroid.pods.wizardpager.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.InputType;

/**
 * Page for entering a number.
 */
public class NumberFragment extends TextFragment {

	public static NumberFragment create(final String key) {
		final Bundle args = new Bundle();
		args.putString("key", key);

		final NumberFragment f = new NumberFragment();
		f.setArguments(args);

		return f;
	}

	@Override
	@SuppressLint("InlinedApi")
	protected void setInputType() {
		// With no extra flags, TYPE_CLASS_NUMBER gives unsigned whole numbers, with no sign or
		// decimal point.
		mEditTextInput.setInputType(InputType.TYPE_CLASS_NUMBER);
	}

}
