/*
 * One recorded value that belongs to a samples row, stored in the ORMLite table "measurements",
 * turned into JSON under its column names and passed as a Parcelable. Type, value and tracker are
 * strings; getDataType looks up the tracker named by mTracker in the TrackingRegistry singleton
 * and asks that tracker for the data type named by mType. The parent link starts at 0 and is set
 * afterwards through either setParentLocalId overload.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.MeasurementDao;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.DataType;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "measurements", daoClass = MeasurementDao.class)
public class Measurement extends BaseCachedModel implements Parcelable {

    public static final String TYPE = "type";
    public static final String VALUE = "value";
    public static final String TRACKER = "tracker";
    public static final String PARENT_LOCAL_ID = "parent_local_id";

    public static final Parcelable.Creator<Measurement> CREATOR =
            new Parcelable.Creator<Measurement>() {
                public Measurement createFromParcel(Parcel in) {
                    return new Measurement(in);
                }
                public Measurement[] newArray(int size) {
                    return new Measurement[size];
                }
            };

    /**
     * References samples(_id), so deleting a sample row or changing its id cascades to its
     * measurement rows.
     */
    @SerializedName(PARENT_LOCAL_ID)
    @DatabaseField(columnName = PARENT_LOCAL_ID, columnDefinition = "long references samples(_id) on delete cascade on update cascade")
    private long mParentLocalId;

    @SerializedName(TYPE)
    @DatabaseField(columnName = TYPE)
    private String mType;

    @SerializedName(VALUE)
    @DatabaseField(columnName = VALUE)
    private String mValue;

    @SerializedName(TRACKER)
    @DatabaseField(columnName = TRACKER)
    private String mTracker;

    public Measurement() {
    }

    /**
     * The parent id starts at 0 and stays there until one of the setParentLocalId overloads links
     * the measurement to a sample.
     */
    public Measurement(String type, String value, String tracker) {
        mType = type;
        mValue = value;
        mTracker = tracker;
        mParentLocalId = 0;
    }

    protected Measurement(Parcel in) {
        super(in);
        mParentLocalId = in.readLong();
        mType = in.readString();
        mValue = in.readString();
        mTracker = in.readString();
    }

    public String getType() {
        return mType;
    }

    public String getValue() {
        return mValue;
    }

    public String getTrackerType() {
        return mTracker;
    }

    public void setTrackerType(String trackerType) {
        mTracker = trackerType;
    }

    /**
     * The cast to T is unchecked: if the caller's T does not match the returned data type, the
     * ClassCastException appears where the result is used, not here.
     */
    public <T extends DataType>  T getDataType() {
        //noinspection unchecked
        return (T) TrackingRegistry.getInstance().getTracker(mTracker).getDataType(mType);
    }

    public long getParentLocalId() {
        return mParentLocalId;
    }

    @Override
    public void setParentLocalId(Reference parentRef) {
        mParentLocalId = parentRef.getId();
    }

    /**
     * Writes the same field as the Reference overload above, for callers that already hold the raw
     * row id.
     */
    public void setParentLocalId(long parentId) {
        mParentLocalId = parentId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The order here matches the Parcel constructor: superclass part, parent id, then type,
        // value and tracker.
        dest.writeLong(mParentLocalId);
        dest.writeString(mType);
        dest.writeString(mValue);
        dest.writeString(mTracker);
    }

    @Override
    public String toString() {
        // Shows only type and value; the parent id and tracker are left out.
        return "Measurement{" +
                "mType='" + mType + '\'' +
                ", mValue='" + mValue + '\'' +
                '}';
    }
}
