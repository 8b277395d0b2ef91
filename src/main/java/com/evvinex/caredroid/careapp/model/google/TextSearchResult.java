/*
 * Gson target for a text-search response: the inherited status plus a list of id-only hits, null
 * when the results key is absent.
 */
package com.evvinex.caredroid.careapp.model.google;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TextSearchResult extends BaseGoogleResult {

    private static final String RESULTS = "results";

    @SerializedName(RESULTS)
    private List<TextSearch> mResults;

    public TextSearchResult() {
    }

    public List<TextSearch> getResults() {
        return mResults;
    }
}
