/*
 * Models an event for a person, recording an author id, a timestamp, a time zone and the ids of
 * the adherence data points it groups. It is cached in the adherence_events table and tied to a
 * person row through mPersonLocalId. The data point ids live in the nested
 * AdherenceDataPointsLinks. In JSON this appears as a links object holding an
 * adherence_data_points array, and it is stored in a column of that name, where its Persister
 * turns it into JSON text. getLinks creates that holder on demand, and Parcel reads mirror the
 * write order.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.dao.AdherenceEventDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "adherence_events", daoClass = AdherenceEventDao.class)
public class AdherenceEvent extends BaseCachedModel implements Parcelable {

    public static final String PERSON_LOCAL_ID = "person_local_id";
    public static final String AUTHOR_ID = "author_id";
    public static final String ADHERENCE_DATA_POINTS = "adherence_data_points";
    public static final String LINKS = "links";
    public static final String TIME_STAMP = "time_stamp";
    public static final String TIME_ZONE = "time_zone";

    //region FIELDS
    @DatabaseField(columnName = PERSON_LOCAL_ID, columnDefinition = "long references persons(_id) on delete cascade on update cascade")
    public long mPersonLocalId;

    @SerializedName(value = AUTHOR_ID)
    @DatabaseField(columnName = AUTHOR_ID)
    public String mAuthorId;

    /**
     * JSON uses the key links while the table column is adherence_data_points, so the same holder
     * goes by two names.
     */
    @SerializedName(value = LINKS)
    @DatabaseField(columnName = ADHERENCE_DATA_POINTS)
    public AdherenceDataPointsLinks mLinks;

    @SerializedName(value = TIME_STAMP)
    @DatabaseField(columnName = TIME_STAMP)
    public String mTimestamp;

    @SerializedName(value = TIME_ZONE)
    @DatabaseField(columnName = TIME_ZONE)
    public String mTimeZone;

    public AdherenceEvent() {
        super();
    }

    @Override
    public void setParentLocalId(Reference reference) {
        mPersonLocalId = reference.getId();
    }

    public AdherenceDataPointsLinks getLinks() {
        // Creates the holder lazily so callers can add ids without a null check. The new holder
        // starts with an empty list and is kept on this event.
        if(mLinks == null) {
            mLinks = new AdherenceDataPointsLinks();
        }
        return mLinks;
    }
    //endregion

    //region PARCELABLE
    protected AdherenceEvent(Parcel in) {
        // Base class data is read first, then the fields in exactly the order that writeToParcel
        // writes them.
        super(in);
        mPersonLocalId = in.readLong();
        mAuthorId = in.readString();
        // A null holder written by writeParcelable is read back as null, so mLinks can be null
        // after unparceling. getLinks covers that case.
        mLinks = in.readParcelable(AdherenceDataPointsLinks.class.getClassLoader());
        mTimestamp = in.readString();
        mTimeZone = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(mPersonLocalId);
        dest.writeString(mAuthorId);
        dest.writeParcelable(mLinks, flags);
        dest.writeString(mTimestamp);
        dest.writeString(mTimeZone);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AdherenceEvent> CREATOR = new Parcelable.Creator<AdherenceEvent>() {
        @Override
        public AdherenceEvent createFromParcel(Parcel in) {
            return new AdherenceEvent(in);
        }

        @Override
        public AdherenceEvent[] newArray(int size) {
            return new AdherenceEvent[size];
        }
    };
    //endregion

    //region INTERNAL CLASSES
    public static class AdherenceDataPointsLinks extends BaseModel implements Parcelable {

        //region FIELDS
        @SerializedName(value = ADHERENCE_DATA_POINTS)
        public List<String> mAdherenceDataPoints;

        /**
         * Starts the id list empty so a new holder can take additions at once.
         */
        public AdherenceDataPointsLinks() {
            super();
            mAdherenceDataPoints = new ArrayList<String>();
        }

        public static AdherenceDataPointsLinks deserialize(final String json) {
            return GsonFactory.getCacheFactory().fromJson(json, AdherenceDataPointsLinks.class);
        }

        public String serialize() {
            return GsonFactory.getCacheFactory().toJson(this, AdherenceDataPointsLinks.class);
        }
        //endregion

        //region PARCELABLE
        protected AdherenceDataPointsLinks(Parcel in) {
            super();
            // createStringArrayList returns null when a null list was written, so the list can be
            // null after unparceling even though the constructor above starts it empty.
            mAdherenceDataPoints = in.createStringArrayList();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // super.writeToParcel is not called, which matches the Parcel constructor: it calls
            // super() and reads only this list.
            dest.writeStringList(mAdherenceDataPoints);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<AdherenceDataPointsLinks> CREATOR = new Parcelable.Creator<AdherenceDataPointsLinks>() {
            @Override
            public AdherenceDataPointsLinks createFromParcel(Parcel in) {
                return new AdherenceDataPointsLinks(in);
            }

            @Override
            public AdherenceDataPointsLinks[] newArray(int size) {
                return new AdherenceDataPointsLinks[size];
            }
        };
        //endregion

        public static class Persister extends BaseDataType {

            /**
             * One shared instance, created at class load and returned by getSingleton, the static
             * method ORMLite uses to obtain a custom persister.
             */
            private static final Persister sInstance;

            static {
                sInstance = new Persister();
            }

            public Persister() {
                super(SqlType.LONG_STRING, new Class[] { AdherenceDataPointsLinks.class });
            }

            public static Persister getSingleton() {
                return sInstance;
            }

            @Override
            public Object parseDefaultString(FieldType fieldType, String defaultStr) {
                return AdherenceDataPointsLinks.deserialize(defaultStr);
            }

            @Override
            public Object resultToSqlArg(FieldType type, DatabaseResults results, int columnPos) throws SQLException {
                // Reads the column text and parses it. Gson yields null for a null column string.
                return AdherenceDataPointsLinks.deserialize(results.getString(columnPos));
            }

            @Override
            public Object resultStringToJava(FieldType fieldType, String stringValue, int columnPos) {
                return AdherenceDataPointsLinks.deserialize(stringValue);
            }

            @Override
            public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
                // Writes the holder as JSON text such as {"adherence_data_points":["a","b"]}, the
                // reverse of deserialize.
                return serialize(javaObject);
            }

            private String serialize(Object object) {
                return GsonFactory.getCacheFactory().toJson(object, AdherenceDataPointsLinks.class);
            }
        }
    }
    //endregion

}
