// Stand-in for Google Play Services' PlaceBuffer (not served by any registry): the places a
// lookup found, with its status.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlaceBuffer implements Result, Iterable<Place> {
    private final Status mStatus;
    private final List<Place> mPlaces;

    public PlaceBuffer(Status status, List<Place> places) {
        mStatus = status;
        mPlaces = new ArrayList<>(places);
    }

    @Override
    public Status getStatus() {
        return mStatus;
    }

    /** Releases the buffer. */
    public void release() {
        mPlaces.clear();
    }

    /** The number of places. */
    public int getCount() {
        return mPlaces.size();
    }

    @Override
    public Iterator<Place> iterator() {
        return mPlaces.iterator();
    }
}
