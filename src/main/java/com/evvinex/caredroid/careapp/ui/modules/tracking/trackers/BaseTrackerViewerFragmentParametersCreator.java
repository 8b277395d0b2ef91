/*
 * Parcelable.Creator that rebuilds BaseTrackerViewerFragment.Parameters from a Parcel and
 * allocates typed arrays of them. The Parameters constructor must read fields in the same order
 * they were written.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers;

import android.os.Parcel;
import android.os.Parcelable;

final class BaseTrackerViewerFragmentParametersCreator implements Parcelable.Creator {
        @Override
        public final Object createFromParcel(final Parcel in) {
            return new BaseTrackerViewerFragment.Parameters(in);
        }

        @Override
        public final Object[] newArray(final int size) {
            // Returns an array of nulls of the requested size, typed as Parameters so callers can
            // cast it.
            return new BaseTrackerViewerFragment.Parameters[size];
        }
    }
