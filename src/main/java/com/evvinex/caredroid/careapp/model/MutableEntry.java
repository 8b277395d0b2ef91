/*
 * Abstract base for cached models that share a type tag, stored under both the JSON key and the
 * database column "type". Subclasses reach the parent class's constructors through the protected
 * ones here. They extend the parcel format: the parent's data comes first, then the type string,
 * then whatever a subclass appends after calling super.writeToParcel.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

public abstract class MutableEntry extends BaseCachedModel implements Parcelable {

    public static final String TYPE = "type";

    /**
     * The only listed kind is JournalEntry. mType itself is a plain String, so nothing here ties
     * its value to this enum.
     */
    public enum Type {
        JournalEntry
    }


    //******************************************************************************************************************
    // MEMBERS
    //******************************************************************************************************************

    @SerializedName(value = TYPE)
    @DatabaseField(columnName = TYPE)
    private String mType;


    //******************************************************************************************************************
    // CONSTRUCTOR
    //******************************************************************************************************************

    protected MutableEntry() {
        super();
    }

    protected MutableEntry(long localId) {
        super(localId);
    }

    protected MutableEntry(String localId) {
        super(localId);
    }

    /**
     * Reads the parent's data before the type, matching writeToParcel. Subclass Parcel
     * constructors must call this first and only then read their own fields.
     */
    protected MutableEntry(Parcel in) {
        super(in);
        mType = in.readString();
    }


    //******************************************************************************************************************
    // GETTER / SETTER
    //******************************************************************************************************************

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }


    //******************************************************************************************************************
    // BASE CODE
    //******************************************************************************************************************

    @Override
    public String toString() {
        // Appends to the parent's text and ends with a newline, so a subclass can add its own part
        // on the next line.
        return super.toString() + "MutableEntry [mType=" + mType + "]\n";
    }


    //******************************************************************************************************************
    // PARCELABLE
    //******************************************************************************************************************

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mType);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
