/*
 * Holds a pair of start and end query strings and moves them between JSON and Android parcels.
 * JSON goes through the Gson returned by GsonFactory.getCacheFactory(), under the keys start_query
 * and end_query. Both fields are final and are set once, by a constructor or by Gson in
 * deserialize. Instances come from create, the constructors or deserialize, and leave through
 * serialize or writeToParcel.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.annotations.SerializedName;

/**
 * Model representing the search query
 */
public class DateRangeQuery implements Parcelable {
    /**
     * These constants also serve as the JSON keys in the field annotations below, so renaming one
     * changes the wire format.
     */
    public static final String START_QUERY = "start_query";
    public static final String END_QUERY = "end_query";

    /** Fields declarations */
    @SuppressWarnings("FieldCanBeLocal")
    @SerializedName(value = START_QUERY)
    public final String mStartQuery;
    @SuppressWarnings("FieldCanBeLocal")
    @SerializedName(value = END_QUERY)
    public final String mEndQuery;


    //-- Constructor, use create() or deserialize() instead
    public DateRangeQuery(String startQuery, String endQuery) {
        // Values are stored as given, with no null or format check.
        mStartQuery = startQuery;
        mEndQuery = endQuery;
    }

    /** Creator, use this for instantiation */
    public static DateRangeQuery create(String startQuery, String endQuery) {
        return new DateRangeQuery(startQuery, endQuery);
    }

    /** Deserialize a given json string into a DateRangeQuery instance */
    public static DateRangeQuery deserialize(String json) {
        // Fields are filled from the start_query and end_query keys of the JSON text.
        return GsonFactory.getCacheFactory().fromJson(json, DateRangeQuery.class);
    }

    /**  Serialize the DateRangeQuery into a json string */
    public String serialize() {
        return GsonFactory.getCacheFactory().toJson(this, DateRangeQuery.class);
    }

    /** Getters */
    public String getStartQuery() {
        return mStartQuery;
    }

    public String getEndQuery() {
        return mEndQuery;
    }

    @Override
    public String toString() {
        return "Query{" +
                "mStartQuery='" + mStartQuery + '\'' +
                ", mEndQuery='" + mEndQuery + '\'' +
                '}';
    }

    protected DateRangeQuery(Parcel in) {
        // Reads back in the order writeToParcel writes: start first, then end.
        mStartQuery = in.readString();
        mEndQuery = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must stay in step with the Parcel constructor, or the two values come back
        // swapped.
        dest.writeString(mStartQuery);
        dest.writeString(mEndQuery);
    }

    /**
     * Android uses this CREATOR to rebuild instances through the protected Parcel constructor.
     */
    public static final Creator<DateRangeQuery> CREATOR = new Creator<DateRangeQuery>() {
        @Override
        public DateRangeQuery createFromParcel(Parcel in) {
            return new DateRangeQuery(in);
        }

        @Override
        public DateRangeQuery[] newArray(int size) {
            return new DateRangeQuery[size];
        }
    };
}
