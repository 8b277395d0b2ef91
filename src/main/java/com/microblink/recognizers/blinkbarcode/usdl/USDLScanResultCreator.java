/*
 * Recreates USDLScanResult objects and arrays from a Parcel; USDLScanResult exposes an instance of
 * this creator as its CREATOR.
 */
package com.microblink.recognizers.blinkbarcode.usdl;

import android.os.Parcel;
import android.os.Parcelable;

final class USDLScanResultCreator implements Parcelable.Creator<USDLScanResult> {
    @Override
    public final USDLScanResult[] newArray(int size) {
        return new USDLScanResult[size];
    }

    @Override
    public final USDLScanResult createFromParcel(Parcel in) {
        // The protected Parcel constructor hands the parcel to the base result class, which does
        // the reading.
        return new USDLScanResult(in);
    }
}
