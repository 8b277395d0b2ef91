/*
 * Parcelable creator for SlidingUpPanelLayout.SavedState: it rebuilds an instance through the
 * Parcel constructor and allocates typed arrays of the requested size.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.os.Parcel;
import android.os.Parcelable;

final class SlidingUpPanelLayoutSavedStateCreator implements
		Parcelable.Creator<SlidingUpPanelLayout.SavedState> {
	@Override
	public final SlidingUpPanelLayout.SavedState createFromParcel(
			Parcel parcel) {
		return new SlidingUpPanelLayout.SavedState(parcel);
	}

	@Override
	public final SlidingUpPanelLayout.SavedState[] newArray(int size) {
		return new SlidingUpPanelLayout.SavedState[size];
	}
}
