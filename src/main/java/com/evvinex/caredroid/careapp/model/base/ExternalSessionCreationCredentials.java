/*
 * Holds the provider, email, password and membership flag of a sign-up through another provider.
 * These go to the server as JSON through serialize, and between components through a Parcel. Two
 * of the JSON field names are shared with SessionCredentials. The Parcel constructor and
 * writeToParcel must keep the same field order.
 */
package com.evvinex.caredroid.careapp.model.base;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * Signing up through another provider (e.g. "aarp_express") with an email and password, and
 * whether the user is a member of that provider.
 */
public class ExternalSessionCreationCredentials extends BaseModel implements Parcelable, BaseCredentials {

    public static final String PROVIDER_AARP_EXPRESS = "aarp_express";

    @SerializedName("provider")
    private String mProvider;

    @SerializedName(SessionCredentials.EMAIL)
    private String mEmail;

    @SerializedName(SessionCredentials.PASSWORD)
    private String mPassword;

    @SerializedName("member")
    private boolean mIsMember;

    public ExternalSessionCreationCredentials(final String provider, final String email, final String password,
                                              final boolean isMember) {
        mProvider = provider;
        mEmail = email;
        mPassword = password;
        mIsMember = isMember;
    }

    public boolean isAarpExpress() {
        // TextUtils.equals handles null, so a null provider gives false.
        return TextUtils.equals(PROVIDER_AARP_EXPRESS, mProvider);
    }

    /** {"user": {"provider": ..., "email": ..., "password": ..., "member": ...}} */
    public String serialize() {
        final JsonObject json = new JsonObject();
        // Gson turns the annotated fields, password included, into the inner object nested under
        // SessionCredentials.SIGN_IN_ROOT.
        json.add(SessionCredentials.SIGN_IN_ROOT, GsonFactory.getCacheFactory().toJsonTree(this));
        return json.toString();
    }

    @Override
    public String toString() {
        // Leaves out the password and the member flag.
        return "ExternalSessionCreationCredentials [mProvider=" + mProvider + ", mEmail=" + mEmail + "]";
    }

    // -- Parcelable BEGIN

    protected ExternalSessionCreationCredentials(final Parcel in) {
        mProvider = in.readString();
        mEmail = in.readString();
        mPassword = in.readString();
        // Reads back in write order: provider, email, password, then the flag as one byte, where
        // any nonzero value means member.
        mIsMember = in.readByte() != 0x00;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(mProvider);
        dest.writeString(mEmail);
        dest.writeString(mPassword);
        // The boolean is written as one byte, 1 or 0, which the Parcel constructor compares with
        // 0.
        dest.writeByte((byte) (mIsMember ? 0x01 : 0x00));
    }

    /**
     * Parcelable needs this static field, which the platform looks up to rebuild the credentials
     * from a parcel.
     */
    public static final Creator<ExternalSessionCreationCredentials> CREATOR = new Creator<ExternalSessionCreationCredentials>() {
        @Override
        public ExternalSessionCreationCredentials createFromParcel(final Parcel in) {
            return new ExternalSessionCreationCredentials(in);
        }

        @Override
        public ExternalSessionCreationCredentials[] newArray(final int size) {
            return new ExternalSessionCreationCredentials[size];
        }
    };

    // -- Parcelable END
}
