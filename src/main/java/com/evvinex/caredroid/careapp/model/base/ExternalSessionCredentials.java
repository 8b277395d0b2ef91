/*
 * Holds a provider name and the token that provider issued, and writes them either as sign-in JSON
 * or into a Parcel. serialize nests the Gson tree that the cache factory builds from this object
 * under SessionCredentials.SIGN_IN_ROOT. The Parcel constructor reads the two strings in the same
 * order that writeToParcel writes them. toString shows only the provider.
 */
package com.evvinex.caredroid.careapp.model.base;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * Signing in through another provider (e.g. "aarp") with the token that provider gave.
 */
public class ExternalSessionCredentials extends BaseModel implements Parcelable, BaseCredentials {

    public static final String PROVIDER_AARP = "aarp";

    @SerializedName("provider")
    private String mProvider;

    @SerializedName("token")
    private String mToken;

    public ExternalSessionCredentials(final String provider, final String token) {
        mProvider = provider;
        mToken = token;
    }

    public boolean isAarp() {
        // TextUtils.equals handles null, so a null provider gives false instead of throwing.
        return TextUtils.equals(PROVIDER_AARP, mProvider);
    }

    /** {"user": {"provider": ..., "token": ...}} */
    public String serialize() {
        final JsonObject json = new JsonObject();
        // The root key comes from SessionCredentials, so this body has the same outer key as the
        // one that constant names.
        json.add(SessionCredentials.SIGN_IN_ROOT, GsonFactory.getCacheFactory().toJsonTree(this));
        return json.toString();
    }

    @Override
    public String toString() {
        // The token is left out, so it does not appear in text built from this string.
        return "ExternalSessionCredentials [mProvider=" + mProvider + "]";
    }

    // -- Parcelable BEGIN

    protected ExternalSessionCredentials(final Parcel in) {
        // The read order must match writeToParcel (provider, then token); reading them the other
        // way round would swap the two values.
        mProvider = in.readString();
        mToken = in.readString();
    }

    @Override
    public int describeContents() {
        // The contents hold no file descriptors, so there are no special flags to report.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(mProvider);
        dest.writeString(mToken);
    }

    public static final Creator<ExternalSessionCredentials> CREATOR = new Creator<ExternalSessionCredentials>() {
        @Override
        public ExternalSessionCredentials createFromParcel(final Parcel in) {
            return new ExternalSessionCredentials(in);
        }

        @Override
        public ExternalSessionCredentials[] newArray(final int size) {
            return new ExternalSessionCredentials[size];
        }
    };

    // -- Parcelable END
}
