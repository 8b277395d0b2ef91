/*
 * Parcelable creator that rebuilds an AdherenceReminderFragment.Parameters from a parcel through
 * its Parcel constructor and allocates arrays of Parameters of the requested size.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.os.Parcel;
import android.os.Parcelable;

final class AdherenceReminderFragmentParametersCreator
        implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new AdherenceReminderFragment.Parameters(parcel);
    }
    
    @Override
    public final Object[] newArray(int size) {
        return new AdherenceReminderFragment.Parameters[size];
    }
}
