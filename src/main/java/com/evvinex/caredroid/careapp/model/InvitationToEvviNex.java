/*
 * Request body holding one email address, built only through create. serialize nests the object's
 * Gson tree under a self_care_invitation key, so the email sits as the email field inside that
 * inner object.
 */
package com.evvinex.caredroid.careapp.model;

import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class InvitationToEvviNex extends BaseModel {

    @SerializedName("email")
    private final String mEmail;

    private InvitationToEvviNex(final String email) {
        mEmail = email;
    }

    public static InvitationToEvviNex create(final String email) {
        return new InvitationToEvviNex(email);
    }

    public String serialize() {
        final JsonElement invitation = GsonFactory.getCacheFactory().toJsonTree(InvitationToEvviNex.this);
        final JsonObject object = new JsonObject();
        // The root key is the only difference from InvitationHelper's serialize; both read mEmail
        // through the cache Gson instance.
        object.add("self_care_invitation", invitation);
        return object.toString();

    }

    public String getEmail() {
        return mEmail;
    }
}
