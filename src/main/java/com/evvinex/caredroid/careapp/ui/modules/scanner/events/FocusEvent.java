/*
 * Event object carrying one flag for whether the camera is focusing, built directly or through the
 * factory, which just forwards the flag.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.events;

import com.squareup.otto.Produce;

public class FocusEvent {

	public boolean mFocusing;
	
	public FocusEvent(boolean focusing) {
		mFocusing = focusing;
	}
	
	@Produce
	public static FocusEvent isFocused(boolean focusing) {
		return new FocusEvent(focusing);
	}

	@Override
	public String toString() {
		return "" + "FocusEvent" + "{" +
				"mFocusing=" + mFocusing +
				'}';
	}
}
