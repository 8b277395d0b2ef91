// Stand-in for the Microblink scanning SDK (not served by any registry): the settings of the US driver's licence barcode recognizer.
package com.microblink.recognizers.blinkbarcode.usdl;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.settings.RecognizerSettings;

public class USDLRecognizerSettings extends RecognizerSettings {
    private boolean mScan1DBarcodes = true;

    public USDLRecognizerSettings() {
    }

    /** Whether the 1D barcodes of some licences are scanned too. */
    public void setScan1DBarcodes(boolean scan) {
        mScan1DBarcodes = scan;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mScan1DBarcodes ? 1 : 0);
    }

    public static final Parcelable.Creator<USDLRecognizerSettings> CREATOR = new Parcelable.Creator<USDLRecognizerSettings>() {
        @Override
        public USDLRecognizerSettings createFromParcel(Parcel in) {
            USDLRecognizerSettings settings = new USDLRecognizerSettings();
            settings.mScan1DBarcodes = in.readInt() != 0;
            return settings;
        }

        @Override
        public USDLRecognizerSettings[] newArray(int size) {
            return new USDLRecognizerSettings[size];
        }
    };
}
