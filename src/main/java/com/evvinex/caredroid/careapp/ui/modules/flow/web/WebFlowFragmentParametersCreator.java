/*
 * Parcelable.Creator that rebuilds WebFlowFragment.Parameters from a Parcel through its Parcel
 * constructor and allocates arrays of that type.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.web;

import android.os.Parcel;
import android.os.Parcelable;

final class WebFlowFragmentParametersCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        return new WebFlowFragment.Parameters(in);
    }

    @Override
    public final Object[] newArray(int size) {
        return new WebFlowFragment.Parameters[size];
    }
}
