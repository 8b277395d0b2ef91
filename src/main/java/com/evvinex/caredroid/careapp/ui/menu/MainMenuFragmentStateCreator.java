/*
 * A Parcelable creator that rebuilds MainMenuFragment.State objects from a Parcel through the
 * State constructor and makes State arrays of the requested size.
 */
package com.evvinex.caredroid.careapp.ui.menu;

import android.os.Parcel;
import android.os.Parcelable;

final class MainMenuFragmentStateCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(final Parcel parcel) {
        return new MainMenuFragment.State(parcel);
    }
    
    @Override
    public final Object[] newArray(final int size) {
        return new MainMenuFragment.State[size];
    }
}
