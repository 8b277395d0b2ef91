/*
 * Represents an email address as a BaseDictionnary entry that also carries an id and a label.
 * Instances come from create, from deserialize through the Gson returned by
 * GsonFactory.getCacheFactory(), or from a parcel. All parcel state is written and read by
 * BaseDictionnary.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseDictionnary;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;

public final class Email extends BaseDictionnary implements Parcelable {
    private Email(String id, String address, String label) {
        super(id, address, label);
    }

    private Email(String address, String label) {
        super(address, label);
    }

    /**
     * Passes its three arguments straight to the private constructor.
     */
    public static Email create(String id, String address, String label) {
        return new Email(id, address, label);
    }

    public static Email deserialize(String json) {
        return GsonFactory.getCacheFactory().fromJson(json, Email.class);
    }

    public final String getAddress() {
        // Returns getValue(); this class keeps no address field of its own.
        return getValue();
    }

    public final String serialize() {
        return GsonFactory.getCacheFactory().toJson(this, Email.class);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // This class adds no fields, so the parcel holds only what BaseDictionnary writes, and the
        // Parcel constructor reads it back through super(in).
        super.writeToParcel(dest, flags);
    }

    protected Email(Parcel in) {
        super(in);
    }

    public static final Creator<Email> CREATOR = new Creator<Email>() {
        @Override
        public Email createFromParcel(Parcel in) {
            return new Email(in);
        }

        @Override
        public Email[] newArray(int size) {
            return new Email[size];
        }
    };
}
