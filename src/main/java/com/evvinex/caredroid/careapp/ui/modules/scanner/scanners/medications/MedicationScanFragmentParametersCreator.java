/*
 * A raw Parcelable.Creator that rebuilds MedicationScanFragment.Parameters through its Parcel
 * constructor and creates typed arrays of them.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications;

import android.os.Parcel;
import android.os.Parcelable;

final class MedicationScanFragmentParametersCreator implements Parcelable.Creator {
    MedicationScanFragmentParametersCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel in) {
        return new MedicationScanFragment.Parameters(in);
    }

    @Override
    public final Object[] newArray(int size) {
        // Returns a Parameters array, not a plain Object array, so callers can cast the result to
        // Parameters[].
        return new MedicationScanFragment.Parameters[size];
    }
}
