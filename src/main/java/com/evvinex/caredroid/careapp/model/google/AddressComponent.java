/*
 * Holds one piece of a parsed address: a long name, a short name and the list of type tags that
 * say which part of the address it is. Gson fills the fields from the JSON keys named in the
 * constants, and the Parcelable methods let an instance travel between Android components.
 * AddressComponentList searches these objects by type tag.
 */
package com.evvinex.caredroid.careapp.model.google;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AddressComponent extends BaseModel implements Parcelable {

    public static final String LONG_NAME = "long_name";
    public static final String SHORT_NAME = "short_name";
    public static final String TYPES = "types";

    public static final Creator<AddressComponent> CREATOR = new Creator<AddressComponent>() {
        @Override
        public AddressComponent createFromParcel(final Parcel in) {
            return new AddressComponent(in);
        }

        @Override
        public AddressComponent[] newArray(final int size) {
            return new AddressComponent[size];
        }
    };

    @SerializedName(LONG_NAME)
    public String mLongName;

    @SerializedName(SHORT_NAME)
    public String mShortName;

    @SerializedName(TYPES)
    private List<String> mTypes;

    /**
     * Reads long name, short name, then types, in the same order writeToParcel writes them;
     * changing one side without the other would misalign every later field.
     */
    protected AddressComponent(final Parcel in) {
        mLongName = in.readString();
        mShortName = in.readString();
        mTypes = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(mLongName);
        dest.writeString(mShortName);
        dest.writeStringList(mTypes);
    }

    /**
     * Never returns null: a missing types array yields a fresh empty list that is not stored, so
     * adding to that result changes nothing here.
     */
    public List<String> getTypes() {
        if (mTypes == null) {
            return new ArrayList<>();
        }

        return mTypes;
    }

    /**
     * Tag values that can appear in mTypes, usable as the type argument of the
     * AddressComponentList lookups.
     */
    public interface Type {
        String LOCALITY = "locality";
        String COUNTRY = "country";
        String ROUTE = "route";
        String STREET_NUMBER = "street_number";
        String ADMINISTRATIVE_AREA_LEVEL_1 = "administrative_area_level_1";
        String POSTAL_CODE = "postal_code";
    }
}
