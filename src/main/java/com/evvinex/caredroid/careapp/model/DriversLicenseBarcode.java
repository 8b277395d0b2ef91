/*
 * Pairs a raw barcode string with a CardData object, under the JSON keys raw_data and
 * decoded_data. create fills both fields on a fresh instance, and the public constructor leaves
 * them empty. The Parcel constructor reads back the single string that writeToParcel writes, into
 * mRawData.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.google.gson.annotations.SerializedName;

public class DriversLicenseBarcode extends BaseModel implements Parcelable {

    public static final String DECODED_DATA = "decoded_data";
    public static final String RAW_DATA = "raw_data";

    @SerializedName(value = DECODED_DATA)
    public CardData mDecodedData;
    @SerializedName(value = RAW_DATA)
    public String mRawData;


    /**
     * Reads the one string that writeToParcel writes.
     */
    protected DriversLicenseBarcode(Parcel in) {
        mRawData = in.readString();
    }

    /**
     * Leaves both fields null; create is the path that fills them.
     */
    public DriversLicenseBarcode() {
    }

    /** Creator, use this for instantiation */
    public static DriversLicenseBarcode create(String rawData, CardData decodedData) {
        // Neither argument is checked, so either may be null and is stored as given.
        DriversLicenseBarcode barcode = new DriversLicenseBarcode();
        barcode.mRawData = rawData;
        barcode.mDecodedData = decodedData;
        return barcode;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the Parcel constructor, which reads exactly one string.
        dest.writeString(mRawData);
    }

    /**
     * Android uses this CREATOR to rebuild instances through the protected Parcel constructor.
     */
    public static final Creator<DriversLicenseBarcode> CREATOR = new Creator<DriversLicenseBarcode>() {
        @Override
        public DriversLicenseBarcode createFromParcel(Parcel in) {
            return new DriversLicenseBarcode(in);
        }

        @Override
        public DriversLicenseBarcode[] newArray(int size) {
            return new DriversLicenseBarcode[size];
        }
    };
}
