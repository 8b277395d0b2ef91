/*
 * Wraps a typed phone entry whose number is stored as BaseDictionnary's value, and adds Gson and
 * Parcelable support. Both direct constructors are private, so outside code gets instances only
 * through create, deserialize or the parcel CREATOR.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseDictionnary;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;

public final class Phone extends BaseDictionnary implements Parcelable {

    private Phone(final String type, final String value, final String label) {
        super(type, value, label);
    }

    private Phone(final String type, final String phoneNumber) {
        super(type, phoneNumber);
    }

    /**
     * The phone number becomes the base value that getNumber reads back. The type and label are
     * passed through unchanged.
     */
    public static Phone create(final String type, final String phoneNumber, final String label) {
        return new Phone(type, phoneNumber, label);
    }

    public static Phone deserialize(final String payload) {
        return GsonFactory.getCacheFactory().fromJson(payload, Phone.class);
    }

    public final String serialize() {
        return GsonFactory.getCacheFactory().toJson(this, Phone.class);
    }

    public final String getNumber() {
        return getValue();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Phone adds no fields, so the parcel holds only what the base class writes and
        // Phone(Parcel) reads back.
        super.writeToParcel(dest, flags);
    }

    protected Phone(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<Phone> CREATOR = new Parcelable.Creator<Phone>() {
        @Override
        public Phone createFromParcel(Parcel source) {
            return new Phone(source);
        }

        @Override
        public Phone[] newArray(int size) {
            return new Phone[size];
        }
    };
}
