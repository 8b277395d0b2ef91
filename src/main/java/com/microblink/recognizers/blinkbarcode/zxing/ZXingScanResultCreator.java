/*
 * Recreates ZXingScanResult objects and arrays from a Parcel; ZXingScanResult exposes an instance
 * of this creator as its CREATOR.
 */
package com.microblink.recognizers.blinkbarcode.zxing;

import android.os.Parcel;
import android.os.Parcelable;

final class ZXingScanResultCreator implements Parcelable.Creator<ZXingScanResult> {
    @Override
    public final ZXingScanResult[] newArray(int size) {
        return new ZXingScanResult[size];
    }

    @Override
    public final ZXingScanResult createFromParcel(Parcel in) {
        // The protected Parcel constructor hands the parcel to the base result class, which does
        // the reading.
        return new ZXingScanResult(in);
    }
}
