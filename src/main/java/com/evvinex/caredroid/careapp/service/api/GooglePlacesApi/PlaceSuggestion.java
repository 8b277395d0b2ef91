/*
 * Maps each autocomplete prediction to a new PlaceSuggestion; the class declares no fields, so
 * every instance carries no prediction data.
 */
package com.evvinex.caredroid.careapp.service.api.GooglePlacesApi;

import com.google.android.gms.location.places.AutocompletePrediction;

public class PlaceSuggestion {
    public static PlaceSuggestion fromPrediction(AutocompletePrediction prediction) {
        PlaceSuggestion label = new PlaceSuggestion();
        prediction.getPlaceId();
        prediction.getFullText(null);
        return label;
    }
}
