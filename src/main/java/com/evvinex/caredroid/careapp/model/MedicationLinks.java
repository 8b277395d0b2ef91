/*
 * Holds the reminder ids linked to a medication plus one refill-reminder calendar event id, and
 * moves them between three forms. The three forms are JSON through the cache Gson instance, an
 * Android Parcel, and an ORMLite LONG_STRING column via the nested Persister, which stores the
 * same JSON text. getIds creates the id list on first use, so adding ids never meets a null list.
 * haveRemindersLink reads the field directly and so never allocates. Parcel writes and reads must
 * keep the same order: the id list first, then the refill id.
 */
package com.evvinex.caredroid.careapp.model;

import java.sql.SQLException;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;

import java.util.ArrayList;

public final class MedicationLinks extends BaseModel implements Parcelable
{
    public static final Creator<MedicationLinks> CREATOR = new Creator<MedicationLinks>()
    {
        public MedicationLinks createFromParcel(Parcel parcel)
        {
            return new MedicationLinks(parcel);
        }

        public MedicationLinks[] newArray(int size)
        {
            return new MedicationLinks[size];
        }
    };

    /**
     * Starts with an empty, non-null id list and no refill id.
     */
    public static MedicationLinks create()
    {
        MedicationLinks medicationLinks = new MedicationLinks();
        medicationLinks.mMedicationRemindersIds = new ArrayList<String>();

        return medicationLinks;
    }

    /**
     * Builds a one-element id list; a null reminderId is stored as a null element rather than
     * being skipped.
     */
    public static MedicationLinks create(String reminderId)
    {
        MedicationLinks medicationLinks = new MedicationLinks();
        medicationLinks.mMedicationRemindersIds = new ArrayList<String>();
        medicationLinks.getIds().add(reminderId);

        return medicationLinks;
    }

    /**
     * Gson returns null for a null or empty input string, so callers can get null back here.
     */
    public static MedicationLinks deserialize(String jsonMedicationLinks)
    {
        Gson instance = GsonFactory.getCacheFactory();

        return instance.fromJson(jsonMedicationLinks, MedicationLinks.class);
    }
    /**
     * Under the JSON key "medication_reminders" the ids are a plain array of strings.
     */
    @SerializedName(value = "medication_reminders")
    public ArrayList<String> mMedicationRemindersIds;
    @SerializedName(value = "refill_reminder")
    public String mRefillReminderCalenderEventId;

    public MedicationLinks()
    { }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other corrupts the second field.
     */
    protected MedicationLinks(Parcel in)
    {
        mMedicationRemindersIds = in.createStringArrayList();
        mRefillReminderCalenderEventId = in.readString();
    }

    /**
     * Creates and stores an empty list when the field is null, so later reads see the same list
     * instance and additions through it persist.
     */
    public final ArrayList<String> getIds()
    {
        if (mMedicationRemindersIds == null)
        {
            mMedicationRemindersIds = new ArrayList<String>();
        }

        return mMedicationRemindersIds;
    }

    public final void addReminderId(String reminderId)
    {
        getIds().add(reminderId);
    }

    /**
     * The guard avoids creating a list just to remove from it; ArrayList.remove(Object) drops only
     * the first matching id, so a duplicated id needs one call per copy.
     */
    public final void removeReminderId(String reminderId)
    {
        if (haveRemindersLink())
        {
            getIds().remove(reminderId);
        }
    }

    /**
     * An existing but empty list counts as no link, the same as a null list.
     */
    public final boolean haveRemindersLink()
    {
        return mMedicationRemindersIds != null && mMedicationRemindersIds.size() > 0;
    }

    public final String getRefillReminderId()
    {
        return mRefillReminderCalenderEventId;
    }

    /**
     * Both null and "" mean there is no refill link.
     */
    public final boolean haveRefillReminderLink()
    {
        return !TextUtils.isEmpty(mRefillReminderCalenderEventId);
    }

    public final String serialize()
    {
        Gson instance = GsonFactory.getCacheFactory();

        return instance.toJson(this, MedicationLinks.class);
    }

    public final int describeContents()
    {
        return 0;
    }

    /**
     * A null id list is written as length -1, which createStringArrayList turns back into null, so
     * null survives the round trip.
     */
    public final void writeToParcel(Parcel out, int flags)
    {
        out.writeStringList(mMedicationRemindersIds);
        out.writeString(mRefillReminderCalenderEventId);
    }

    /**
     * ORMLite data type that stores a whole MedicationLinks as one JSON string in a LONG_STRING
     * column; ORMLite obtains it through getSingleton.
     */
    public static class Persister extends BaseDataType
    {
        private static final Persister sInstance = new Persister();

        public Persister()
        {
            super(SqlType.LONG_STRING, new Class<?>[]{MedicationLinks.class});
        }

        public static Persister getSingleton()
        {
            return sInstance;
        }

        /**
         * A column default value is treated as JSON too and decoded the same way as a stored
         * value.
         */
        public Object parseDefaultString(FieldType fieldType, String defaultString)
        {
            return deserialize(defaultString);
        }

        /**
         * Decodes the raw column string with Gson into a MedicationLinks.
         */
        public Object resultStringToJava(FieldType fieldType, String stringValue, int columnPos)
        {
            return deserialize(stringValue);
        }

        /**
         * Reads the column at columnPos as a string and decodes it exactly as resultStringToJava
         * does.
         */
        public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos)
 throws SQLException {
            return deserialize(results.getString(columnPos));
        }

        /**
         * The value bound into SQL is the JSON text, written with MedicationLinks as the declared
         * type.
         */
        public Object javaToSqlArg(FieldType fieldType, Object javaObject)
        {
            return serialize(javaObject);
        }

        private Object deserialize(String str)
        {
            return GsonFactory.getCacheFactory().fromJson(str, MedicationLinks.class);
        }

        private String serialize(Object javaObject)
        {
            return GsonFactory.getCacheFactory().toJson(javaObject, MedicationLinks.class);
        }
    }
}
