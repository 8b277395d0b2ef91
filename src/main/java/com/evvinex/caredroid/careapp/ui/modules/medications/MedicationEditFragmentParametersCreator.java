/*
 * Parcelable creator that rebuilds MedicationEditFragment.Parameters from a Parcel and allocates
 * typed arrays of them; being raw, it returns them as Object.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.os.Parcel;
import android.os.Parcelable;

final class MedicationEditFragmentParametersCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new MedicationEditFragment.Parameters(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return new MedicationEditFragment.Parameters[size];
    }
}
