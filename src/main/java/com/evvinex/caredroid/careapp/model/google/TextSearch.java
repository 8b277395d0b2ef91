/*
 * Holds one text-search hit, keeping only its place id, read through the same JSON key
 * InfoSuggestion uses.
 */
package com.evvinex.caredroid.careapp.model.google;

import com.google.gson.annotations.SerializedName;

public class TextSearch {

    @SerializedName(InfoSuggestion.ID)
    private String mId;

    public TextSearch() {
    }

    public String getId() {
        return mId;
    }
}
