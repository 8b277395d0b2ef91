/*
 * Holds a pair of URLs read from JSON under the keys login_url and success_url, and carries them
 * between Android components as a Parcelable. The CREATOR rebuilds an instance through the Parcel
 * constructor, which reads the two strings in the same order that writeToParcel writes them.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AarpLoginUrl implements Parcelable {

    public static final String TAG_LOGIN_URL = "login_url";
    public static final String TAG_SUCCESS_URL = "success_url";

    @SerializedName(value = TAG_LOGIN_URL)
    public String mLoginUrl;
    @SerializedName(value = TAG_SUCCESS_URL)
    public String mSuccessUrl;

    /**
     * Reads must follow the order used by writeToParcel: the login URL first, then the success
     * URL.
     */
    public AarpLoginUrl(Parcel in) {
        this.mLoginUrl = in.readString();
        this.mSuccessUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mLoginUrl);
        dest.writeString(mSuccessUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AarpLoginUrl> CREATOR = new Parcelable.Creator<AarpLoginUrl>() {
        @Override
        public AarpLoginUrl createFromParcel(Parcel in) {
            return new AarpLoginUrl(in);
        }

        @Override
        public AarpLoginUrl[] newArray(int size) {
            return new AarpLoginUrl[size];
        }
    };
}
