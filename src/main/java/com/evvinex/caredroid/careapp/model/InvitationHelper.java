/*
 * Request body holding one email address, built only through create. serialize turns it into a
 * Gson tree and nests that tree under an invitation key, so the email sits as the email field
 * inside that inner object.
 */
package com.evvinex.caredroid.careapp.model;

import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * Represents an invitation
 */
public class InvitationHelper extends BaseModel {

    @SerializedName("email")
    private final String mEmail;

    private InvitationHelper(final String email) {
        mEmail = email;
    }

    public static InvitationHelper create(final String email) {
        return new InvitationHelper(email);
    }

    public String serialize() {
        final JsonElement invitation = GsonFactory.getCacheFactory().toJsonTree(InvitationHelper.this);
        // The wrapper is built by hand because the root key is the only thing separating this JSON
        // from InvitationToEvviNex's, which carries the same email field.
        final JsonObject object = new JsonObject();
        object.add("invitation", invitation);
        return object.toString();

    }

    public String getEmail() {
        return mEmail;
    }
}
