/*
 * Carries the settings view type between modules in two forms: JSON action parameters built with
 * the shared Gson cache factory, and a Parcel. toActionParameters produces the JSON that
 * fromActionParameters reads back after URI-decoding it. The Parcel path writes and reads the enum
 * as a single Serializable.
 */
package com.evvinex.caredroid.careapp.ui.modules.settings;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.Gson;

public class SettingsParameters implements Parcelable {

    @NonNull
    private final ViewType mViewType;

    SettingsParameters(@NonNull ViewType viewType) {
        mViewType = viewType;
    }

    protected SettingsParameters(Parcel in) {
        // Must read exactly what writeToParcel writes, which is the enum as one Serializable.
        mViewType = (ViewType) in.readSerializable();
    }

    public static SettingsParameters create(ViewType viewType) {
        return new SettingsParameters(viewType);
    }

    public static SettingsParameters fromActionParameters(@NonNull String actionParameters) {
        final Gson cacheFactory = GsonFactory.getCacheFactory();
        // Decoding first accepts JSON that was percent-encoded inside a URI, while JSON without
        // percent escapes passes through unchanged.
        String value = Uri.decode(actionParameters);
        return cacheFactory.fromJson(value, SettingsParameters.class);
    }

    @NonNull
    public String toActionParameters() {
        // Returns unencoded JSON of this object's fields, the form fromActionParameters expects
        // after decoding.
        return GsonFactory.getCacheFactory().toJson(this);
    }

    public ViewType getViewType() {
        return mViewType;
    }

    @Override
    public String toString() {
        return "SettingsParameters{" +
                "mViewType=" + mViewType + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(mViewType);
    }

    public static final Creator<SettingsParameters> CREATOR = new Creator<SettingsParameters>() {
        @Override
        public SettingsParameters createFromParcel(Parcel source) {
            return new SettingsParameters(source);
        }

        @Override
        public SettingsParameters[] newArray(int size) {
            return new SettingsParameters[size];
        }
    };

    public enum ViewType {
        MAIN,
        BELOVED_NOTIFICATION
    }
}
