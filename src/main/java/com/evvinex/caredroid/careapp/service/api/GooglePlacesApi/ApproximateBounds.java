/*
 * Loading this class builds a LatLngBounds covering all latitudes and longitudes; nested Builder
 * declares no members.
 */
package com.evvinex.caredroid.careapp.service.api.GooglePlacesApi;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class ApproximateBounds {
    static {
        new LatLngBounds(new LatLng(-90.0, -180.0), new LatLng(90.0, 180.0));
    }

    public static class Builder {
    }
}
