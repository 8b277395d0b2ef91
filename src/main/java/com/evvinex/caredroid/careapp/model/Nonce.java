/*
 * Carries a single nonce string, read from or written to JSON under the key "nonce" and passed
 * between Android components as a Parcelable. Unlike the cached models, it has no parent class
 * data and no database mapping, so its parcel holds just that one string.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Nonce implements Parcelable {

    public static final String NONCE = "nonce";

    //******************************************************************************************************************
    // MEMBERS
    //******************************************************************************************************************

    // Basic Info
    @SerializedName(value = NONCE)
    public String mNonce;


    //******************************************************************************************************************
    // CONSTRUCTOR
    //******************************************************************************************************************

    public Nonce() {
        super();
    }

    protected Nonce(Parcel in) {
        mNonce = in.readString();
    }


    //******************************************************************************************************************
    // YIELD NEW
    //******************************************************************************************************************

    public static Nonce create(String mNonce) {
        // Wraps the given value as is. A null argument leaves the field null, and writeString and
        // readString keep it null across a parcel round trip.
        Nonce oNonce = new Nonce();
        oNonce.mNonce = mNonce;
        return oNonce;
    }


    //******************************************************************************************************************
    // Parcelable
    //******************************************************************************************************************

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mNonce);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds a Nonce from the single string written by writeToParcel.
     */
    public static final Parcelable.Creator<Nonce> CREATOR = new Parcelable.Creator<Nonce>() {
        public Nonce createFromParcel(Parcel in) {
            return new Nonce(in);
        }

        public Nonce[] newArray(int size) {
            return new Nonce[size];
        }
    };
}
