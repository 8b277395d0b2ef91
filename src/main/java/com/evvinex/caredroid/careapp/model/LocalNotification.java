/*
 * A local notification row in the "local_notifications" table, passed between components as a
 * Parcelable. Each row holds a numeric type compared against TYPE_ALARM (1) or TYPE_LOCATION (2),
 * a free-text info string, the type and id of the entity it concerns, and a triggered flag. The
 * Parcel constructor reads the superclass part first and then the fields in the same order
 * writeToParcel writes them. These fields carry no SerializedName annotations.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.LocalNotificationDao;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "local_notifications", daoClass = LocalNotificationDao.class)
public class LocalNotification extends BaseCachedModel implements Parcelable {

    public static final Parcelable.Creator<LocalNotification> CREATOR =
            new Parcelable.Creator<LocalNotification>() {
        public LocalNotification createFromParcel(Parcel in) {
            return new LocalNotification(in);
        }
        public LocalNotification[] newArray(int size) {
            return new LocalNotification[size];
        }
    };

    /**
     * Column names used directly in the annotations below, so changing a value renames the column.
     */
    public static final String TYPE = "type";
    public static final String INFOS = "infos";
    public static final String ENTITY_TYPE = "entity_type";
    public static final String ENTITY_ID = "entity_id";
    public static final String IS_TRIGGERED = "is_triggered";

    /**
     * Type codes for mType; the int values widen to long when compared with it, so 1 means alarm
     * and 2 means location.
     */
    public static int TYPE_ALARM = 1;
    public static int TYPE_LOCATION = 2;

    @DatabaseField(columnName = TYPE)
    private long mType;

    @DatabaseField(columnName = INFOS)
    private String mInfo;

    @DatabaseField(columnName = ENTITY_TYPE)
    private String mEntityType;

    @DatabaseField(columnName = ENTITY_ID)
    private String mEntityId;

    /**
     * This class has a getter but no setter for the flag, so its value comes from the database row
     * or from a parcel.
     */
    @DatabaseField(columnName = IS_TRIGGERED)
    private boolean mIsTriggered;

    public LocalNotification() {
    }

    public LocalNotification(String uuid) {
        super(uuid);
    }

    /**
     * Reads the fields in the order writeToParcel writes them, with the flag as a byte where any
     * non-zero value means true.
     */
    protected LocalNotification(Parcel in) {
        super(in);
        mType = in.readLong();
        mInfo = in.readString();
        mEntityType = in.readString();
        mEntityId = in.readString();
        mIsTriggered = in.readByte() != 0;
    }

    public long getType() {
        return mType;
    }

    public void setType(long type) {
        mType = type;
    }

    public String getInfo() {
        return mInfo;
    }

    public void setInfo(String info) {
        mInfo = info;
    }

    public String getEntityType() {
        return mEntityType;
    }

    public void setEntityType(String entityType) {
        mEntityType = entityType;
    }

    public String getEntityId() {
        return mEntityId;
    }

    public void setEntityId(String entityId) {
        mEntityId = entityId;
    }

    public boolean isTriggered() {
        return mIsTriggered;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass part goes first; the long type, the three strings and the flag byte
        // follow in the order the Parcel constructor expects.
        super.writeToParcel(dest, flags);
        dest.writeLong(mType);
        dest.writeString(mInfo);
        dest.writeString(mEntityType);
        dest.writeString(mEntityId);
        dest.writeByte((byte) (mIsTriggered ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void setParentLocalId(Reference parentRef) {

    }
}
