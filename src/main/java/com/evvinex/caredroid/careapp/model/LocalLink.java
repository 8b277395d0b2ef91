/*
 * Pairs a foreign link id with an edition State, named "foreign_link_id" and "state" in Gson JSON
 * and passed between Android components as a Parcelable. create fills both fields at once, and
 * writeToParcel and the Parcel constructor move the string first and then the State.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LocalLink implements Parcelable {

    /**
     * These constants feed the SerializedName annotations below, so changing them changes the JSON
     * keys.
     */
    private static final String FOREIGN_LINK_ID = "foreign_link_id";
    private static final String STATE = "state";

    public static final Parcelable.Creator<LocalLink> CREATOR = new Parcelable.Creator<LocalLink>() {
        public LocalLink createFromParcel(Parcel in) {
            return new LocalLink(in);
        }

        public LocalLink[] newArray(int size) {
            return new LocalLink[size];
        }
    };

    @SerializedName(FOREIGN_LINK_ID)
    private String mForeignLink;

    @SerializedName(STATE)
    private State mEditionState;

    public LocalLink() {
    }

    protected LocalLink(Parcel in) {
        mForeignLink = in.readString();
        // The State is read with its own class loader, so State must be a Parcelable; a null state
        // written by writeParcelable reads back as null.
        mEditionState = in.readParcelable(State.class.getClassLoader());
    }

    public static LocalLink create(final String foreignLink, final State state) {
        final LocalLink localLink = new LocalLink();
        localLink.mForeignLink = foreignLink;
        localLink.mEditionState = state;

        return localLink;
    }

    public String getForeignLink() {
        return mForeignLink;
    }

    public void setForeignLink(final String foreignLink) {
        mForeignLink = foreignLink;
    }

    public State getEditionState() {
        return mEditionState;
    }

    public void setEditionState(final State editionState) {
        mEditionState = editionState;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(mForeignLink);
        // Must stay in the order the Parcel constructor reads: link id string, then the State.
        dest.writeParcelable(mEditionState, flags);
    }
}
