/*
 * A medication reminder record with its server id, person, author, timestamps, name, remind-at
 * time, recurrence rule and edit state. The string constants double as the JSON keys bound through
 * @SerializedName. Three Gson paths are used: serialize writes with the cache instance,
 * serializeForPost with the models serializer, and deserialize reads with the models deserializer.
 * getEdition fills in an UNCHANGED state on first read, and equals compares every field including
 * that state. The nested SettingsList is a string-to-boolean map kept as JSON.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Reminder;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class MedicationReminder extends BaseModel implements Parcelable, Reminder, Cloneable {
    public static final String AUTHOR_ID = "author_id";
    public static final String CREATED_AT = "created_at";
    public static final String MEDICATION_REMINDERS_ROOT = "medication_reminders";
    public static final Creator<MedicationReminder> CREATOR = new Creator<MedicationReminder>() {
        @Override
        public MedicationReminder createFromParcel(Parcel source) {
            return new MedicationReminder(source);
        }

        @Override
        public MedicationReminder[] newArray(int size) {
            return new MedicationReminder[size];
        }
    };
    public static final String EDITION = "edition";
    public static final String NAME = "name";
    public static final String PERSON_ID = "person_id";
    public static final String REMIND_AT = "remind_at";
    public static final String RRULE = "rrule";
    public static final String SERVER_ID = "id";
    public static final String UPDATED_AT = "updated_at";

    /**
     * Fully qualified class name, available as a plain string constant.
     */
    public static final String CLAZZ = MedicationReminder.class.getCanonicalName();

    public static MedicationReminder create() {
        return new MedicationReminder();
    }


    /**
     * Parsing uses the models deserializer, which is a different Gson instance from the one
     * serialize writes with.
     */
    public static MedicationReminder deserialize(String medicationReminder) {
        return GsonFactory.getModelsFactoryDeserializer().fromJson(medicationReminder, MedicationReminder.class);
    }

    /**
     * Protected rather than private, so subclasses can set the server id directly; it maps to the
     * JSON key "id".
     */
    @SerializedName(SERVER_ID)
    protected String mId;
    @SerializedName(PERSON_ID)
    private String mPersonId;
    @SerializedName(AUTHOR_ID)
    private String mAuthorId;
    @SerializedName(CREATED_AT)
    private String mCreatedAt;
    @SerializedName(UPDATED_AT)
    private String mUpdatedAt;
    @SerializedName(NAME)
    private String mName;
    @SerializedName(REMIND_AT)
    private String mRemindAt;
    @SerializedName(RRULE)
    private String mRRule;
    /**
     * The edit state travels under the JSON key "edition".
     */
    @SerializedName(EDITION)
    private State mState;

    public MedicationReminder() {

    }

    /**
     * Fields are read in the exact order writeToParcel writes them; the State needs its own class
     * loader to be rebuilt.
     */
    protected MedicationReminder(Parcel in) {
        mId = in.readString();
        mPersonId = in.readString();
        mAuthorId = in.readString();
        mCreatedAt = in.readString();
        mUpdatedAt = in.readString();
        mName = in.readString();
        mRemindAt = in.readString();
        mRRule = in.readString();
        mState = in.readParcelable(State.class.getClassLoader());
    }

    /**
     * Writes with MedicationReminder as the declared type, so Gson serializes the fields of this
     * class.
     */
    public String serialize() {
        return GsonFactory.getCacheFactory().toJson(this, MedicationReminder.class);
    }

    /**
     * toJson(Object) takes the type from getClass(), so a subclass instance is written with its
     * own fields.
     */
    public String serializeForPost() {
        return GsonFactory.getModelsFactorySerializer().toJson(this);
    }

    /**
     * Stores the new UNCHANGED state, so even a read changes the object. Because equals reads
     * mState directly, a reminder whose state is still null compares unequal to an otherwise
     * identical one on which this was already called.
     */
    public State getEdition() {
        if (mState == null) {
            mState = new State(State.Operation.UNCHANGED);
        }

        return mState;
    }

    public void setEdition(State state) {
        mState = state;
    }

    @Override
    public String getId() {
        return mId;
    }

    public String getPersonId() {
        return mPersonId;
    }

    public void setPersonId(String personId) {
        mPersonId = personId;
    }

    public String getAuthorId() {
        return mAuthorId;
    }

    public void setAuthorId(String authorId) {
        mAuthorId = authorId;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public void setCreatedAt(String createdAt) {
        mCreatedAt = createdAt;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        mUpdatedAt = updatedAt;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getRemindAt() {
        return mRemindAt;
    }

    public void setRemindAt(String remindAt) {
        mRemindAt = remindAt;
    }

    public String getRRule() {
        return mRRule;
    }

    public void setRRule(String RRule) {
        mRRule = RRule;
    }

    /**
     * If super.clone() throws CloneNotSupportedException the exception is swallowed and null is
     * returned.
     */
    @Override
    public Object clone() {
        Object object = null;

        try {
            object = super.clone();
        } catch (CloneNotSupportedException ignored) {
        }

        return object;
    }

    /**
     * The getClass() check means an instance of a subclass is never equal to a plain
     * MedicationReminder. Fields are compared in declaration order, each null-safe, and the State
     * is compared last with its own equals.
     */
    @Override
    public boolean equals(Object o) {
        boolean value;

        if (this == o) {
            value = true;
        } else if (o == null || getClass() != o.getClass()) {
            value = false;
        } else {
            MedicationReminder that = (MedicationReminder) o;

            if (mId != null ? !mId.equals(that.mId) : that.mId != null) {
                value = false;
            } else if (mPersonId != null ? !mPersonId.equals(that.mPersonId) : that.mPersonId != null) {
                value = false;
            } else if (mAuthorId != null ? !mAuthorId.equals(that.mAuthorId) : that.mAuthorId != null) {
                value = false;
            } else if (mCreatedAt != null ? !mCreatedAt.equals(that.mCreatedAt) : that.mCreatedAt != null) {
                value = false;
            } else if (mUpdatedAt != null ? !mUpdatedAt.equals(that.mUpdatedAt) : that.mUpdatedAt != null) {
                value = false;
            } else if (mName != null ? !mName.equals(that.mName) : that.mName != null) {
                value = false;
            } else if (mRemindAt != null ? !mRemindAt.equals(that.mRemindAt) : that.mRemindAt != null) {
                value = false;
            } else if (mRRule != null ? !mRRule.equals(that.mRRule) : that.mRRule != null) {
                value = false;
            } else {
                value = mState != null ? mState.equals(that.mState) : that.mState == null;
            }
        }

        return value;
    }

    /**
     * A non-null state must have a non-null operation, because name() is called on it directly.
     */
    @Override
    public String toString() {
        return "MedicationReminder{" +
                "mId='" + mId + '\'' +
                ", mPersonId='" + mPersonId + '\'' +
                ", mAuthorId='" + mAuthorId + '\'' +
                ", mCreatedAt='" + mCreatedAt + '\'' +
                ", mUpdatedAt='" + mUpdatedAt + '\'' +
                ", mName='" + mName + '\'' +
                ", mRemindAt='" + mRemindAt + '\'' +
                ", mRRule='" + mRRule + '\'' +
                ", mState=" + (mState == null ? null : mState.getOperation().name()) +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here defines the parcel layout read by the Parcel constructor: the eight strings,
     * then the State.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mPersonId);
        dest.writeString(mAuthorId);
        dest.writeString(mCreatedAt);
        dest.writeString(mUpdatedAt);
        dest.writeString(mName);
        dest.writeString(mRemindAt);
        dest.writeString(mRRule);
        dest.writeParcelable(mState, flags);
    }

    /**
     * A map from string keys to boolean flags, stored as a JSON object; the TypeToken from getType
     * keeps Gson reading it back as SettingsList rather than as a generic map.
     */
    public static class SettingsList extends HashMap<String, Boolean> {
        static public SettingsList create()
        {
            return new SettingsList();
        }

        /**
         * Returns the JSON text of an empty map, "{}".
         */
        static public String createEmpty()
        {
            return GsonFactory.getCacheFactory().toJson(new SettingsList(), getType());
        }

        /**
         * A null or empty string yields null rather than an empty map.
         */
        static public SettingsList deserialize(String settingList)
        {
            return GsonFactory.getCacheFactory().fromJson(settingList, getType());
        }

        static private Type getType()
        {
            return new TypeToken<SettingsList>(){}.getType();
        }

        public SettingsList()
        {
        }

        public String serialize()
        {
            return GsonFactory.getCacheFactory().toJson(this, getType());
        }
    }
}
