/*
 * Holds a scan status message with temporary and persistent text plus an update time, all kept as
 * strings that are read from JSON under the keys in the constants and can also be passed in a
 * Parcel.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.google.gson.annotations.SerializedName;

public class ScanStatusMessage extends BaseModel implements Parcelable {

    public static final String TEMPORARY = "temporary";
    public static final String PERSISTENT = "persistent";
    public static final String UPDATED_AT = "updated_at";

    /**
     * Each field is set from the JSON key named by the matching constant and stays null when that
     * key is absent.
     */
    @SerializedName(TEMPORARY) public String mTemporary;
    @SerializedName(PERSISTENT) public String mPersistent;
    @SerializedName(UPDATED_AT) public String mUpdatedAt;

    public ScanStatusMessage() {
    }

    /**
     * Reads temporary, persistent and updated_at in the order writeToParcel writes them; a null
     * string that was written comes back as null.
     */
    protected ScanStatusMessage(Parcel in) {
        mTemporary = in.readString();
        mPersistent = in.readString();
        mUpdatedAt = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTemporary);
        dest.writeString(mPersistent);
        dest.writeString(mUpdatedAt);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ScanStatusMessage> CREATOR = new Parcelable.Creator<ScanStatusMessage>() {
        @Override
        public ScanStatusMessage createFromParcel(Parcel in) {
            return new ScanStatusMessage(in);
        }

        @Override
        public ScanStatusMessage[] newArray(int size) {
            return new ScanStatusMessage[size];
        }
    };
}
