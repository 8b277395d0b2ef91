/*
 * Bus event created only via withResult from a LatLng; it keeps no fields, so subscribers react to
 * its type.
 */
package com.evvinex.caredroid.careapp.events.placesapi;

import com.google.android.gms.maps.model.LatLng;
import com.squareup.otto.Produce;

public class SpoofedLatLngEvent {

    private SpoofedLatLngEvent(LatLng text) {

    }

    @Produce
    public static SpoofedLatLngEvent withResult(LatLng text) {
        return new SpoofedLatLngEvent(text);
    }
}
