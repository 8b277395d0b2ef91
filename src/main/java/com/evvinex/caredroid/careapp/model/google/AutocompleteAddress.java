/*
 * Holds one autocomplete prediction parsed by Gson from the place_id and description keys; each
 * getter returns null when its key was absent.
 */
package com.evvinex.caredroid.careapp.model.google;

import com.google.gson.annotations.SerializedName;

public class AutocompleteAddress {

    private static final String ID = "place_id";
    private static final String DESCRIPTION = "description";

    @SerializedName(ID)
    private String mId;

    @SerializedName(DESCRIPTION)
    private String mDescription;

    public AutocompleteAddress() {
    }

    public String getId() {
        return mId;
    }

    public String getDescription() {
        return mDescription;
    }
}
