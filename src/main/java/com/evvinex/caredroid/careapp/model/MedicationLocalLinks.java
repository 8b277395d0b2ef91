/*
 * Local-side counterpart of the medication link record that stores LocalLink objects instead of
 * bare ids. Each LocalLink is built from a calendar id and a State carrying an operation. Like the
 * id-based record, it converts to and from JSON with the cache Gson instance, to and from a
 * Parcel, and to and from an ORMLite LONG_STRING column via its Persister. Parcel order is the
 * reminder link list first, then the single refill link.
 */
package com.evvinex.caredroid.careapp.model;

import java.sql.SQLException;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;

import java.util.ArrayList;

public final class MedicationLocalLinks extends BaseModel implements Parcelable
{
    public static final Creator<MedicationLocalLinks> CREATOR = new Creator<MedicationLocalLinks>()
    {
        public MedicationLocalLinks createFromParcel(Parcel parcel)
        {
            return new MedicationLocalLinks(parcel);
        }

        public MedicationLocalLinks[] newArray(int size)
        {
            return new MedicationLocalLinks[size];
        }
    };

    /**
     * Starts with an empty reminder link list and a null refill link.
     */
    public static MedicationLocalLinks create()
    {
        MedicationLocalLinks medicationLocalLinks = new MedicationLocalLinks();
        medicationLocalLinks.mMedicationReminderLinks = new ArrayList<LocalLink>();

        return medicationLocalLinks;
    }

    /**
     * Gson returns null when given a null or empty string.
     */
    public static MedicationLocalLinks deserialize(String jsonMedicationLinks)
    {
        Gson instance = GsonFactory.getCacheFactory();

        return instance.fromJson(jsonMedicationLinks, MedicationLocalLinks.class);
    }
    /**
     * These JSON keys are the same as in MedicationLinks, but the values here are LocalLink
     * objects, not plain strings.
     */
    @SerializedName(value = "medication_reminders")
    public ArrayList<LocalLink> mMedicationReminderLinks;
    @SerializedName(value = "refill_reminder")
    public LocalLink mRefillReminderLink;

    public MedicationLocalLinks()
    { }

    /**
     * createTypedArrayList gives null when a null list was written; readParcelable needs
     * LocalLink's class loader to rebuild the refill link, and it gives null when none was
     * written.
     */
    protected MedicationLocalLinks(Parcel in)
    {
        mMedicationReminderLinks = in.createTypedArrayList(LocalLink.CREATOR);
        mRefillReminderLink = in.readParcelable(LocalLink.class.getClassLoader());
    }

    public final LocalLink getRefillReminderLink()
    {
        return mRefillReminderLink;
    }

    /**
     * Replaces any existing refill link with a new one whose State wraps the given operation.
     */
    public final void setRefillReminderLink(String calenderId, State.Operation localOperation)
    {
        mRefillReminderLink = LocalLink.create(calenderId, new State(localOperation));
    }

    public final String serialize()
    {
        Gson instance = GsonFactory.getCacheFactory();

        return instance.toJson(this, MedicationLocalLinks.class);
    }

    public final int describeContents()
    {
        return 0;
    }

    /**
     * writeTypedList and writeParcelable both accept null and record it, so a null list or link
     * reads back as null.
     */
    public final void writeToParcel(Parcel out, int flags)
    {
        out.writeTypedList(mMedicationReminderLinks);
        out.writeParcelable(mRefillReminderLink, flags);
    }

    /**
     * ORMLite data type storing the whole object as JSON in a LONG_STRING column; ORMLite gets it
     * through getSingleton.
     */
    public static class Persister extends BaseDataType
    {
        private static final Persister sInstance = new Persister();

        public Persister()
        {
            super(SqlType.LONG_STRING, new Class<?>[]{MedicationLocalLinks.class});
        }

        public static Persister getSingleton()
        {
            return sInstance;
        }

        /**
         * Column defaults are expected as JSON and decoded like stored values.
         */
        public Object parseDefaultString(FieldType fieldType, String defaultString)
        {
            return deserialize(defaultString);
        }

        public Object resultStringToJava(FieldType fieldType, String stringValue, int columnPos)
        {
            // Decodes the column string with Gson into a MedicationLocalLinks.
            return deserialize(stringValue);
        }

        /**
         * Pulls the column at columnPos as a string and decodes it the same way as
         * resultStringToJava.
         */
        public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos)
 throws SQLException {
            return deserialize(results.getString(columnPos));
        }

        /**
         * The SQL argument is the JSON text of the object.
         */
        public Object javaToSqlArg(FieldType fieldType, Object javaObject)
        {
            return serialize(javaObject);
        }

        private Object deserialize(String str)
        {
            return GsonFactory.getCacheFactory().fromJson(str, MedicationLocalLinks.class);
        }

        private String serialize(Object javaObject)
        {
            return GsonFactory.getCacheFactory().toJson(javaObject, MedicationLocalLinks.class);
        }
    }
}
