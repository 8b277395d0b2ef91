/*
 * Rebuilds CareGiverSettings objects for the CREATOR field through the protected Parcel
 * constructor, and allocates typed arrays of them.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

final class CareGiverSettingsCreator implements Parcelable.Creator<CareGiverSettings> {

	@Override
	public final CareGiverSettings createFromParcel(Parcel source) {
		return new CareGiverSettings(source);
	}

	@Override
	public final CareGiverSettings[] newArray(int size) {
		return new CareGiverSettings[size];
	}

}
