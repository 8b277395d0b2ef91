/*
 * Represents one sample: a list of measurements of a given type, taken at one moment for one
 * person. It is persisted in the samples table, sent as JSON and passed as a Parcelable. The ISO
 * timestamp string is the JSON-facing time. mMillis is an epoch value derived from it, which
 * setTimestamp keeps in step through computeTime. equals, hashCode and compareTo read mMillis,
 * never the string. mType selects a Tracker from TrackingRegistry, and getDataType asks that
 * tracker for a measurement's data type.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.SampleDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.DataType;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;

@DatabaseTable(daoClass = SampleDao.class, tableName = "samples")
public class Sample extends BaseCachedModel implements Parcelable, Comparable<Sample> {

    public static final String SAMPLES_ROOT = "samples";

    public static final String PERSON_LOCAL_ID = "person_local_id";

    public static final String TYPE = "type";

    public static final String TIMESTAMP = "timestamp";

    public static final String MEASUREMENTS = "measurements";

    public static final String MILLIS = "millis";

    public Sample() {
    }

    public Sample(String serverId) {
        super(serverId);
    }

    /**
     * Foreign key to persons(_id). The column definition asks the database to cascade deletes and
     * updates of the person onto its samples.
     */
    @DatabaseField(columnName = PERSON_LOCAL_ID,
            columnDefinition = "long references persons(_id) on delete cascade on update cascade")
    private long mPersonLocalId;

    @SerializedName(TIMESTAMP)
    @DatabaseField(columnName = TIMESTAMP)
    private String mTimestamp;

    @SerializedName(TYPE)
    @DatabaseField(columnName = TYPE)
    private String mType;

    /**
     * Derived from mTimestamp, with no setter and no JSON key. Only computeTime and the parcel
     * constructor write it.
     */
    @DatabaseField(columnName = MILLIS)
    private long mMillis;

    /**
     * This field has no column, so the measurements are not stored in the samples row through it.
     */
    @SerializedName(MEASUREMENTS)
    private List<Measurement> mMeasurements;

    public long getPersonLocalId() {
        return mPersonLocalId;
    }

    public void setPersonLocalId(long personLocalId) {
        this.mPersonLocalId = personLocalId;
    }

    public String getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(String timestamp) {
        this.mTimestamp = timestamp;
        // Refreshes mMillis right away, so ordering and equality see the new time.
        computeTime();
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public long getMillis() {
        return mMillis;
    }

    /**
     * Creates and keeps an empty list on the first call, so callers never get null and can add to
     * the result directly.
     */
    public List<Measurement> getMeasurements() {
        if (mMeasurements == null) {
            mMeasurements = new ArrayList<Measurement>();
        }
        return mMeasurements;
    }

    public void setMeasurements(List<Measurement> mMeasurements) {
        this.mMeasurements = mMeasurements;
    }

    /**
     * Returns the first measurement whose type matches, or null if none matches or the list was
     * never created. Unlike getMeasurements, it does not create the list.
     */
    public Measurement getMeasurement(String type) {
        if (mMeasurements != null) {
            for (Measurement measurement : mMeasurements) {
                if (TextUtils.equals(measurement.getType(), type)) {
                    return measurement;
                }
            }
        }
        return null;
    }

    /**
     * Appends without checking for an existing measurement of the same type. If two share a type,
     * getMeasurement returns the earlier one.
     */
    public void addMeasurement(Measurement measurement) {
        if (mMeasurements == null) {
            mMeasurements = new ArrayList<Measurement>();
        }
        mMeasurements.add(measurement);
    }

    /**
     * Parses mTimestamp in UTC and keeps the resulting instant's epoch milliseconds. Code that
     * fills mTimestamp without going through setTimestamp must call this before relying on
     * mMillis, equals, hashCode or compareTo.
     */
    public void computeTime() {
        mMillis = DateUtils.parseIsoDateTimeInZone(mTimestamp, TimeZone.getTimeZone("UTC")).withZone(DateTimeZone.getDefault()).getMillis();
    }

    @Override
    public void setParentLocalId(Reference reference) {
        // Records the parent reference's id as the owning person's local id.
        mPersonLocalId = reference.getId();
    }

    /**
     * Equality uses only person, millis and type; timestamp text, measurements and server id are
     * ignored, so two samples at the same instant for the same person and type are equal. hashCode
     * uses the same three fields.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof Sample)) {
            return false;
        }
        Sample sample = (Sample) object;
        if (mPersonLocalId != sample.mPersonLocalId) {
            return false;
        }
        if (mMillis != sample.mMillis) {
            return false;
        }
        if (mType != null ? !mType.equals(sample.mType) : sample.mType != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds each long into an int by XOR-ing its high and low halves, then combines with 31,
        // matching the fields equals compares. Example: person 5, millis 0, null type gives 5,
        // then 31*5+0 = 155, then 31*155+0 = 4805.
        int result = (int) (mPersonLocalId ^ (mPersonLocalId >>> 32));
        result = 31 * result + (int) (mMillis ^ (mMillis >>> 32));
        result = 31 * result + (mType != null ? mType.hashCode() : 0);
        return result;
    }

    /**
     * Turns the whole list into a single JSON array and wraps it under a samples key, giving a
     * body of the form {"samples":[...]}. The literal matches SAMPLES_ROOT.
     */
    public static String serializeForPost(List<Sample> samples) {
        JsonElement jsonArray = GsonFactory.getModelsTypeFactorySerializerWithNulls().toJsonTree(samples);
        JsonObject jsonObject = new JsonObject();
        jsonObject.add("samples", jsonArray);
        return jsonObject.toString();
    }

    /**
     * Shows the timestamp string but not mMillis, and appends the base class's text.
     */
    public String toString() {
        return "Sample{" +
                "mPersonLocalId=" + mPersonLocalId +
                ", mTimestamp='" + mTimestamp + '\'' +
                ", mType='" + mType + '\'' +
                ", mMeasurements=" + mMeasurements +
                ", " + super.toString() +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order person id, millis, type, timestamp, measurements. Sample(Parcel)
        // reads in the same order, so mMillis is restored directly without reparsing.
        super.writeToParcel(dest, flags);
        dest.writeLong(this.mPersonLocalId);
        dest.writeLong(this.mMillis);
        dest.writeString(this.mType);
        dest.writeString(this.mTimestamp);
        dest.writeTypedList(this.mMeasurements);
    }

    protected Sample(Parcel in) {
        super(in);
        this.mPersonLocalId = in.readLong();
        this.mMillis = in.readLong();
        this.mType = in.readString();
        this.mTimestamp = in.readString();
        // Pairs with writeTypedList and rebuilds each element through Measurement.CREATOR.
        this.mMeasurements = in.createTypedArrayList(Measurement.CREATOR);
    }

    public static final Parcelable.Creator<Sample> CREATOR = new Parcelable.Creator<Sample>() {
        public Sample createFromParcel(Parcel source) {
            return new Sample(source);
        }


        public Sample[] newArray(int size) {
            return new Sample[size];
        }
    };

    @Override
    public int compareTo(@NonNull Sample another) {
        // Orders by mMillis alone, so samples at the same instant compare as 0 whatever their
        // person or type. Explicit comparisons avoid the overflow that subtracting two longs could
        // cause. Example: 1000 against 2000 gives -1.
        final long millis = getMillis();
        final long anotherMillis = another.getMillis();
        return (millis < anotherMillis) ? -1 : ((millis == anotherMillis) ? 0 : 1);
    }

    /**
     * Looks up the tracker registered for this sample's type string.
     */
    public Tracker getTracker() {
        return TrackingRegistry.getInstance().getTracker(mType);
    }

    /**
     * T is inferred from the caller's assignment and is not checked here. The result is whatever
     * the tracker returns for the given measurement type.
     */
    public <T extends DataType> T getDataType(String measurementType) {
        return getTracker().getDataType(measurementType);
    }
}
