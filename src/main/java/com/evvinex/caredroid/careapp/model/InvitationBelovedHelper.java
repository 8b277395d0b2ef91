/*
 * Request body holding one caregiver id, built only through create and turned into JSON by
 * serialize, where the id appears under the caregiver_id key.
 */
package com.evvinex.caredroid.careapp.model;

import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.annotations.SerializedName;

/**
 * Represents an invitation
 */
public class InvitationBelovedHelper extends BaseModel {

    @SerializedName("caregiver_id")
    private final String mId;

    private InvitationBelovedHelper(final String id) {
        mId = id;
    }

    public static InvitationBelovedHelper create(final String id) {
        return new InvitationBelovedHelper(id);
    }

    public String serialize() {
        // The cache Gson tree is emitted as it is, with no wrapping root object, unlike the two
        // email invitation classes.
        return GsonFactory.getCacheFactory().toJsonTree(InvitationBelovedHelper.this).toString();
    }

    public String getId() {
        return mId;
    }
}
