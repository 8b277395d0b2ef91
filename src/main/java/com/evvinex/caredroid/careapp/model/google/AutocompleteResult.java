/*
 * Gson target for an autocomplete response: the inherited status plus the predictions array, which
 * getPredictions returns as null if the key is absent.
 */
package com.evvinex.caredroid.careapp.model.google;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AutocompleteResult extends BaseGoogleResult {

    private static final String PREDICTIONS = "predictions";

    @SerializedName(PREDICTIONS)
    private List<AutocompleteAddress> mPredictions;

    public AutocompleteResult() {
    }

    public List<AutocompleteAddress> getPredictions() {
        return mPredictions;
    }
}
