/*
 * Rebuilds Card objects through Card's Parcel constructor and creates typed Card arrays;
 * Card.CREATOR uses it.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

final class CardCreator implements Parcelable.Creator<Card> {
    @Override
    public final Card createFromParcel(final Parcel source) {
        return new Card(source);
    }

    @Override
    public final Card[] newArray(final int size) {
        return new Card[size];
    }
}
