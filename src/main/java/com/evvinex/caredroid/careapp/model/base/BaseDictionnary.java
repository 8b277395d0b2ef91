/*
 * Holds an immutable label/value pair with an optional id. Gson reads it from JSON under the keys
 * id, label and value, and it can be passed as a Parcelable. The fields are final and have no
 * setters, so an instance changes only by being rebuilt.
 */
package com.evvinex.caredroid.careapp.model.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class BaseDictionnary extends BaseModel implements Parcelable {
	public static final String ID = "id";
	public static final String LABEL = "label";
	public static final String VALUE = "value";

    @SerializedName(value = ID)
	private final String mId;

    @SerializedName(value = LABEL)
	private final String mLabel;

    @SerializedName(value = VALUE)
	private final String mValue;

	/**
	 * The two-argument form leaves the id null.
	 */
	protected BaseDictionnary(final String label, final String value) {
		this(label, value, null);
	}

	protected BaseDictionnary(final String label, final String value, final String id) {
		mLabel = label;
		mValue = value;
		mId = id;
	}

	/**
	 * Reads id, label and value in the same order writeToParcel writes them.
	 */
	protected BaseDictionnary(Parcel in) {
        mId = in.readString();
        mLabel = in.readString();
        mValue = in.readString();
    }

    /**
	 * @return the id
	 */
	public String getId() {
		return mId;
	}

	/**
	 * @return the label
	 */
	public String getLabel() {
		return mLabel;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return mValue;
	}

	@Override
	public String toString() {
		return "BaseDictionnary [mId=" + mId + ", mLabel=" + mLabel + ", mValue=" + mValue + "]\n";
	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(mId);
        dest.writeString(mLabel);
        dest.writeString(mValue);
    }

    /**
     * createFromParcel always builds a plain BaseDictionnary through the protected Parcel
     * constructor, never a subclass.
     */
    public static final Parcelable.Creator<BaseDictionnary> CREATOR = new Parcelable.Creator<BaseDictionnary>() {
        public BaseDictionnary createFromParcel(final Parcel in) {
            return new BaseDictionnary(in);
        }

        public BaseDictionnary[] newArray(final int size) {
            return new BaseDictionnary[size];
        }
    };

}
