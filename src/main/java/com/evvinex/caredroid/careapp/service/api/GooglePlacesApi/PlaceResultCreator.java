/*
 * Serves as PlaceResult.CREATOR: rebuilds each PlaceResult from a Parcel through its protected
 * constructor and allocates PlaceResult arrays of the requested size.
 */
package com.evvinex.caredroid.careapp.service.api.GooglePlacesApi;

import android.os.Parcel;
import android.os.Parcelable;

final class PlaceResultCreator implements Parcelable.Creator {
    PlaceResultCreator() {
    }

    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel in) {
        return new PlaceResult(in);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        return new PlaceResult[size];
    }
}
