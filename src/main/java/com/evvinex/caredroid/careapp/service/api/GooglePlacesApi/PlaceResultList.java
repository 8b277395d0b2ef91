/*
 * Builds PlaceResult collections from two sources. The PlaceBuffer constructor freezes and
 * converts each Place in turn into this list. fromSuggestions maps an InfoSuggestion array field
 * by field into a new PlaceResult array, turning known type strings into integer codes.
 */
package com.evvinex.caredroid.careapp.service.api.GooglePlacesApi;

import com.evvinex.caredroid.careapp.model.google.InfoSuggestion;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlaceResultList extends ArrayList<PlaceResult> {
    public PlaceResultList(PlaceBuffer places) {
        populate(places);
    }

    public PlaceResultList() {
    }

    /**
     * Produces an empty list; the status argument is not stored.
     */
    public PlaceResultList(Status status) {
    }

    /**
     * Converts every Place in the buffer, in iteration order, with freeze() on each before copying.
     */
    private List populate(PlaceBuffer places) {
        Iterator<Place> iterator = places.iterator();
        places.getStatus();
        while (iterator.hasNext()) {
            add(PlaceResult.fromPlace(iterator.next().freeze()));
        }
        return this;
    }

    /**
     * Returns null, not an empty array, when the input is null or empty, so callers must check for
     * null. Only the strings health, pharmacy, doctor, hospital and establishment become codes;
     * any other string is dropped. For example, types ["doctor", "park", "hospital"] give
     * placeTypes [30, 50].
     */
    public static PlaceResult[] fromSuggestions(InfoSuggestion[] results) {
        if (results == null || results.length == 0) {
            return null;
        }
        PlaceResult[] placeResults = new PlaceResult[results.length];
        for (int i = 0; i < results.length; i++) {
            PlaceResult suggestion = new PlaceResult();
            suggestion.address = results[i].getAddress();
            suggestion.name = results[i].getName();
            suggestion.latLng = results[i].getLatLng();
            suggestion.phoneNumber = results[i].getPhone();
            suggestion.placeId = results[i].getId();
            List<String> types = results[i].getTypes();
            // A null type list counts as zero types, so placeTypes ends up as an empty list rather
            // than null.
            int typesLen = types != null ? types.size() : 0;
            List<Integer> typeList = new ArrayList<>();
            for (int j = 0; j < typesLen; j++) {
                switch (results[i].getTypes().get(j)) {
                    case "health":
                        typeList.add(47);
                        break;
                    case "pharmacy":
                        typeList.add(72);
                        break;
                    case "doctor":
                        typeList.add(30);
                        break;
                    case "hospital":
                        typeList.add(50);
                        break;
                    case "establishment":
                        typeList.add(34);
                        break;
                }
            }
            suggestion.placeTypes = typeList;
            // Built from a single point, so both corners of the viewport are that point and the
            // bounds have zero size.
            suggestion.viewport = LatLngBounds.builder().include(results[i].getLatLng()).build();
            // Marks results built from suggestions, as opposed to results from fromPlace.
            suggestion.converted = true;
            placeResults[i] = suggestion;
        }
        return placeResults;
    }
}
