/*
 * Stores one reminder for a person: a sample type, a remind-at time string and a recurrence rule
 * string. It is kept in the sample_reminders table, posted as JSON and passed as a Parcelable.
 * create ties a new reminder to a person's local id, and setParentLocalId does the same from a
 * Reference. getTracker and getDataType resolve the type through TrackingRegistry, as Sample does.
 * The nested SettingsList is a separate string-to-boolean map with its own JSON round trip through
 * the cache Gson instance.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.Reminder;
import com.evvinex.caredroid.careapp.model.dao.SampleReminderDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.DataType;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.lang.reflect.Type;
import java.util.HashMap;

@DatabaseTable(daoClass = SampleReminderDao.class, tableName = "sample_reminders")
public class SampleReminder extends BaseCachedModel implements Parcelable, Reminder {

    /**
     * Holds the canonical class name, computed once when the class loads.
     */
    public static final String CLAZZ = SampleReminder.class.getCanonicalName();

    public static final String SAMPLE_REMINDERS_ROOT = "sample_reminders";

    public static final String REMIND_AT = "remind_at";

    public static final String RRULE = "rrule";

    public static final String TYPE = "type";

    public static final String PERSON_LOCAL_ID = "person_local_id";

    public SampleReminder() {
    }

    public SampleReminder(String serverId) {
        super(serverId);
    }

    /**
     * Foreign key to persons(_id), with deletes and updates of the person cascading onto its
     * reminders.
     */
    @DatabaseField(columnName = PERSON_LOCAL_ID,
            columnDefinition = "long references persons(_id) on delete cascade on update cascade")
    private long mPersonLocalId;

    @SerializedName(REMIND_AT)
    @DatabaseField(columnName = REMIND_AT)
    private String mRemindAt;

    @SerializedName(RRULE)
    @DatabaseField(columnName = RRULE)
    private String mRRule;

    @SerializedName(TYPE)
    @DatabaseField(columnName = TYPE)
    private String mType;

    /**
     * Uses the models serializer instead of the cache instance, so the posted JSON follows that
     * instance's settings.
     */
    public String serializeForPost() {
        return GsonFactory.getModelsFactorySerializer().toJson(this);
    }

    /**
     * Only the person id is set. Type, remind-at time and rule stay null until their setters run.
     */
    public static SampleReminder create(final long personLocalId) {
        final SampleReminder sampleReminder = new SampleReminder();
        sampleReminder.setPersonLocalId(personLocalId);
        return sampleReminder;
    }

    public long getPersonLocalId() {
        return mPersonLocalId;
    }

    public void setPersonLocalId(long personLocalId) {
        this.mPersonLocalId = personLocalId;
    }

    public String getRemindAt() {
        return mRemindAt;
    }

    public void setRemindAt(String remindAt) {
        this.mRemindAt = remindAt;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public String getRRule() {
        return mRRule;
    }

    public void setRRule(final String rrule) {
        this.mRRule = rrule;
    }

    @Override
    public void setParentLocalId(Reference reference) {
        // Records the parent reference's id as the owning person's local id.
        mPersonLocalId = reference.getId();
    }

    @Override
    public String toString() {
        return "SampleReminder{" +
                "mPersonLocalId=" + mPersonLocalId +
                ", mRemindAt='" + mRemindAt + '\'' +
                ", mRRule='" + mRRule + '\'' +
                ", mType='" + mType + '\'' +
                ", " + super.toString() +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order person id, type, remind-at, rule. SampleReminder(Parcel) reads in
        // the same order, so any new field must be added at the same position in both.
        super.writeToParcel(dest, flags);
        dest.writeLong(this.mPersonLocalId);
        dest.writeString(this.mType);
        dest.writeString(this.mRemindAt);
        dest.writeString(this.mRRule);
    }

    protected SampleReminder(Parcel in) {
        super(in);
        this.mPersonLocalId = in.readLong();
        this.mType = in.readString();
        this.mRemindAt = in.readString();
        this.mRRule = in.readString();
    }

    public static final Parcelable.Creator<SampleReminder> CREATOR = new Parcelable.Creator<SampleReminder>() {
        public SampleReminder createFromParcel(Parcel source) {
            return new SampleReminder(source);
        }

        public SampleReminder[] newArray(int size) {
            return new SampleReminder[size];
        }
    };

    /**
     * A plain HashMap from string keys to Boolean flags. It adds no fields, so its JSON holds only
     * the map's entries.
     */
    public static class SettingsList extends HashMap<String, Boolean> {
        public static SettingsList create() {
            return new SettingsList();
        }

        /**
         * Passing the SettingsList type instead of a raw Map type lets Gson return a SettingsList
         * instance.
         */
        public static SettingsList deserialize(final String payload) {
            return GsonFactory.getCacheFactory().fromJson(payload, getType());
        }

        public String serialize() {
            return GsonFactory.getCacheFactory().toJson(this, getType());
        }

        /**
         * The anonymous TypeToken subclass yields the SettingsList type, which both deserialize
         * and serialize hand to Gson.
         */
        private static Type getType() {
            return new TypeToken<SettingsList>() {
            }.getType();
        }

        /**
         * Produces the JSON for an empty map, the same text that serialize gives on a freshly
         * created SettingsList.
         */
        public static String createEmpty() {
            return GsonFactory.getCacheFactory().toJson(new SettingsList(), getType());
        }
    }

    /**
     * Looks up the tracker registered for this reminder's type string, as Sample.getTracker does.
     */
    public Tracker getTracker() {
        return TrackingRegistry.getInstance().getTracker(mType);
    }

    public <T extends DataType> T getDataType(String measurementType) {
        return getTracker().getDataType(measurementType);
    }
}
