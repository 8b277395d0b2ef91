/*
 * Android parcel factory that rebuilds a Medication through its Parcel constructor and allocates
 * Medication arrays of the requested size.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

final class MedicationCreator implements Parcelable.Creator<Medication> {
    @Override
    public final Medication createFromParcel(Parcel in) {
        return new Medication(in);
    }

    @Override
    public final Medication[] newArray(int size) {
        return new Medication[size];
    }
}
