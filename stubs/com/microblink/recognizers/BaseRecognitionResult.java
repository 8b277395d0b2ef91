// Stand-in for the Microblink scanning SDK (not served by any registry): a recognition result, its values kept in a Bundle.
package com.microblink.recognizers;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Set;

public abstract class BaseRecognitionResult implements Parcelable {
    private final Bundle mData;

    protected BaseRecognitionResult(long nativeContext, boolean owner, boolean isCopy) {
        mData = new Bundle();
    }

    protected BaseRecognitionResult(Parcel in) {
        mData = in.readBundle(getClass().getClassLoader());
    }

    /** The values, to fill or to read. */
    public Bundle getData() {
        return mData;
    }

    protected IResultHolder getResultHolder() {
        return new IResultHolder() {
            @Override
            public String getString(String key) {
                Object value = mData.get(key);
                return value instanceof String ? (String) value : null;
            }

            @Override
            public boolean getBoolean(String key, boolean defaultValue) {
                return mData.getBoolean(key, defaultValue);
            }

            @Override
            public Parcelable getParcelable(String key) {
                return mData.getParcelable(key);
            }

            @Override
            public Set<String> keySet() {
                return mData.keySet();
            }
        };
    }

    public abstract String getTitle();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(mData);
    }
}
