/*
 * Describes a query for samples over a date range, adding a type, a sort order and a limit to the
 * range kept by DateRangeQuery. It travels either as JSON through the cache Gson instance or as a
 * Parcel, and both paths depend on the parent class handling the start and end first.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.annotations.SerializedName;

public class SamplesQuery extends DateRangeQuery {

    public static final String TYPE = "type";
    public static final String ORDER = "order";
    public static final String ORDER_ASC = "asc";
    public static final String ORDER_DESC = "desc";
    public static final String LIMIT = "limit";
    public static final int NO_LIMIT = -1;

    @SerializedName(TYPE) private final String mType;
    @SerializedName(ORDER) private final String mOrder;
    @SerializedName(LIMIT) private final int mLimit;

    /**
     * The recipe argument becomes the query type and the order is fixed to descending, so an
     * ascending query can only come in through JSON or a Parcel.
     */
    public SamplesQuery(String start, String end, String recipe, int limit) {
        super(start, end);
        mType = recipe;
        mLimit = limit;
        mOrder = ORDER_DESC;
    }

    /**
     * Reads the parent's fields first, then type, order and limit, in the exact order
     * writeToParcel writes them; changing one side without the other shifts every later value.
     */
    SamplesQuery(Parcel in) {
        super(in);
        mType = in.readString();
        mOrder = in.readString();
        mLimit = in.readInt();
    }

    public static SamplesQuery deserialize(String samplesQuery) {
        return GsonFactory.getCacheFactory().fromJson(samplesQuery, SamplesQuery.class);
    }

    @Override
    public String serialize() {
        return GsonFactory.getCacheFactory().toJson(this, SamplesQuery.class);
    }

    public String getType() {
        return mType;
    }

    public String getOrder() {
        return mOrder;
    }

    public int getLimit() {
        return mLimit;
    }

    @Override
    public String toString() {
        return "SamplesQuery{" +
                "mType='" + mType + '\'' +
                ", mOrder='" + mOrder + '\'' +
                ", mLimit=" + mLimit +
                "} " + super.toString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(mType);
        out.writeString(mOrder);
        out.writeInt(mLimit);
    }

    public static final Parcelable.Creator<SamplesQuery> CREATOR = new Parcelable.Creator<SamplesQuery>() {
        @Override
        public SamplesQuery createFromParcel(final Parcel source) {
            return new SamplesQuery(source);
        }

        @Override
        public SamplesQuery[] newArray(final int size) {
            return new SamplesQuery[size];
        }
    };
}
