package com.evvinex.caredroid.careapp.model.base;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user's session as the server gives it on sign in or sign up: who (email, person
 * id), the token that authorizes the requests, the analytics tracking code, and whether the user
 * must change the password. Kept with the Android account as JSON.
 */
public class Session extends BaseModel {

    /**
     * These are the JSON keys for both the server and the stored account copy; renaming one makes
     * stored sessions read that field as empty.
     */
    public static final String EMAIL = "email";
    public static final String AUTH_TOKEN = "auth_token";
    public static final String PERSON_ID = "person_id";
    public static final String TRACKING_CODE = "tracking_code";
    public static final String CHANGING_PASSWORD = "changing_password";

    @SerializedName(EMAIL)
    private String mEmail;

    @SerializedName(AUTH_TOKEN)
    private String mAuthToken;

    @SerializedName(PERSON_ID)
    private String mPersonId;

    @SerializedName(TRACKING_CODE)
    private String mTrackingCode;

    /**
     * A stored session without this key reads as false.
     */
    @SerializedName(CHANGING_PASSWORD)
    private boolean mIsChangingPassword;

    private Session() {
    }

    public static Session create() {
        return new Session();
    }

    /** A copy of <b>session</b>. */
    public static Session create(final Session session) {
        // Field-by-field copy: a new field must be added here, or copies silently drop it.
        final Session copy = new Session();
        copy.mEmail = session.mEmail;
        copy.mAuthToken = session.mAuthToken;
        copy.mPersonId = session.mPersonId;
        copy.mTrackingCode = session.mTrackingCode;
        copy.mIsChangingPassword = session.mIsChangingPassword;
        return copy;
    }

    /** The session written by {@link #serialize()}; null for null or empty text. */
    public static Session deserialize(final String json) {
        return GsonFactory.getCacheFactory().fromJson(json, Session.class);
    }

    public String serialize() {
        return GsonFactory.getCacheFactory().toJson(this, Session.class);
    }

    public String getEmail() {
        return mEmail;
    }

    public String getAuthToken() {
        return mAuthToken;
    }

    public String getPersonId() {
        return mPersonId;
    }

    public String getTrackingCode() {
        return mTrackingCode;
    }

    public boolean isChangingPassword() {
        return mIsChangingPassword;
    }

    @Override
    public String toString() {
        // The token is left out, so it does not appear in logs built from this string.
        return "Session [mEmail=" + mEmail + ", mPersonId=" + mPersonId + "]";
    }
}
