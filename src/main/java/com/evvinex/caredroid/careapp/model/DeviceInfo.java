/*
 * Carries device identity fields as public mutable strings: app id, name, platform, token and
 * vendor id. Their JSON names come from the annotations, and the same fields are copied across
 * Android parcels. The no-argument constructor builds an empty instance for callers to fill one
 * field at a time. The Parcel constructor and writeToParcel both walk the five fields in the same
 * fixed order.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * POJO for device information.
 */
public class DeviceInfo implements Parcelable {
    /**
     * Json fields declaration.
     */
    @SerializedName(value = "app_id")
    public String appId;
    @SuppressWarnings("FieldCanBeLocal")
    @SerializedName(value = "name")
    public String name;
    @SerializedName(value = "platform")
    public String platform;
    @SerializedName(value = "token")
    public String token;
    @SuppressWarnings("FieldCanBeLocal")
    @SerializedName(value = "vendor_id")
    public String vendorId;

    /**
     * Read order must match writeToParcel exactly: appId, name, platform, token, vendorId.
     * Swapping two lines would put values into the wrong fields without any error.
     */
    protected DeviceInfo(Parcel in) {
        appId = in.readString();
        name = in.readString();
        platform = in.readString();
        token = in.readString();
        vendorId = in.readString();
    }

    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            return new DeviceInfo(in);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appId);
        dest.writeString(name);
        dest.writeString(platform);
        dest.writeString(token);
        dest.writeString(vendorId);
    }

    /**
     * Leaves every field null until a caller sets it.
     */
    public DeviceInfo() {}
}
