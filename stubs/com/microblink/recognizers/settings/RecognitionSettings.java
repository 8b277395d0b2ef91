// Stand-in for the Microblink scanning SDK (not served by any registry): the recognizers a scan runs and how.
package com.microblink.recognizers.settings;

import android.os.Parcel;
import android.os.Parcelable;

public class RecognitionSettings implements Parcelable {
    private RecognizerSettings[] mRecognizerSettingsArray;
    private int mRecognitionMode;

    public RecognitionSettings() {
    }

    public void setRecognizerSettingsArray(RecognizerSettings[] settings) {
        mRecognizerSettingsArray = settings;
    }

    public RecognizerSettings[] getRecognizerSettingsArray() {
        return mRecognizerSettingsArray;
    }

    /** 0 for normal recognition, other values for the SDK's test modes. */
    public int getRecognitionMode() {
        return mRecognitionMode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelableArray(mRecognizerSettingsArray, flags);
        dest.writeInt(mRecognitionMode);
    }

    public static final Creator<RecognitionSettings> CREATOR = new Creator<RecognitionSettings>() {
        @Override
        public RecognitionSettings createFromParcel(Parcel in) {
            RecognitionSettings settings = new RecognitionSettings();
            Parcelable[] parcelables = in.readParcelableArray(RecognitionSettings.class.getClassLoader());
            if (parcelables != null) {
                settings.mRecognizerSettingsArray = new RecognizerSettings[parcelables.length];
                System.arraycopy(parcelables, 0, settings.mRecognizerSettingsArray, 0, parcelables.length);
            }
            settings.mRecognitionMode = in.readInt();
            return settings;
        }

        @Override
        public RecognitionSettings[] newArray(int size) {
            return new RecognitionSettings[size];
        }
    };
}
