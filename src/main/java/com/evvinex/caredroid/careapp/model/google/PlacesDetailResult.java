/*
 * Gson target for a place details response: the inherited status plus one result object parsed as
 * an InfoSuggestion, or null when absent.
 */
package com.evvinex.caredroid.careapp.model.google;

import com.google.gson.annotations.SerializedName;

public class PlacesDetailResult extends BaseGoogleResult {

    private static final String RESULT = "result";

    @SerializedName(RESULT)
    private InfoSuggestion mResult;

    public PlacesDetailResult() {
    }

    public InfoSuggestion getResult() {
        return mResult;
    }
}
