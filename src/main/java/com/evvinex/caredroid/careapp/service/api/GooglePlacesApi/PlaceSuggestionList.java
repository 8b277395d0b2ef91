/*
 * Copies an autocomplete prediction buffer into a list. Each prediction is frozen, giving a copy
 * that stays valid after the buffer is released. Each place id is kept in descriptions at the same
 * index as its list entry.
 */
package com.evvinex.caredroid.careapp.service.api.GooglePlacesApi;

import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;

import java.util.ArrayList;
import java.util.Iterator;

public class PlaceSuggestionList extends ArrayList<PlaceSuggestion> {
    public String[] descriptions;

    public PlaceSuggestionList(AutocompletePredictionBuffer predictions) {
        populate(predictions);
    }

    private PlaceSuggestionList populate(AutocompletePredictionBuffer predictions) {
        int i = 0;
        Iterator<AutocompletePrediction> it = predictions.iterator();
        new ArrayList<>(predictions.getCount());
        predictions.getStatus();
        // Sized from getCount(), and i advances once per iterated prediction, so descriptions[i]
        // lines up with the i-th added element.
        this.descriptions = new String[predictions.getCount()];
        while (it.hasNext()) {
            AutocompletePrediction prediction = it.next().freeze();
            // Stores the place id here, not any display text.
            this.descriptions[i] = prediction.getPlaceId();
            add(PlaceSuggestion.fromPrediction(prediction));
            i++;
        }
        return this;
    }
}
