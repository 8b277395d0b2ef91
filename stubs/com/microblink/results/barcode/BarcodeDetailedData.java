// Stand-in for the Microblink scanning SDK (not served by any registry): the raw bytes of a barcode.
package com.microblink.results.barcode;

import android.os.Parcel;
import android.os.Parcelable;

public class BarcodeDetailedData implements Parcelable {
    private final byte[] mData;

    public BarcodeDetailedData(byte[] data) {
        mData = data;
    }

    public byte[] getAllData() {
        return mData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(mData);
    }

    public static final Creator<BarcodeDetailedData> CREATOR = new Creator<BarcodeDetailedData>() {
        @Override
        public BarcodeDetailedData createFromParcel(Parcel in) {
            return new BarcodeDetailedData(in.createByteArray());
        }

        @Override
        public BarcodeDetailedData[] newArray(int size) {
            return new BarcodeDetailedData[size];
        }
    };
}
