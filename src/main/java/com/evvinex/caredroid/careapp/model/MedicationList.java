/*
 * An ArrayList of Medication that can cross process boundaries as a Parcel typed list and be
 * stored by ORMLite as one JSON text column through its Persister. Both directions of each form go
 * through a single element type: Medication.CREATOR for parcels, and the cache Gson instance for
 * the column.
 */
package com.evvinex.caredroid.careapp.model;

import java.sql.SQLException;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;

import java.util.ArrayList;

public class MedicationList extends ArrayList<Medication> implements Parcelable
{
    public static final Creator<MedicationList> CREATOR = new Creator<MedicationList>()
    {
        @Override
        public MedicationList createFromParcel(Parcel source)
        {
            return new MedicationList(source);
        }

        @Override
        public MedicationList[] newArray(int size)
        {
            return new MedicationList[size];
        }
    };

    public MedicationList()
    {
        // Required empty public constructor
    }

    /**
     * Elements are decoded with Medication.CREATOR into a temporary list and then copied into this
     * one, matching the count-then-elements layout written by writeToParcel.
     */
    protected MedicationList(Parcel in)
    {
        MedicationList medicationList = new MedicationList();
        in.readTypedList(medicationList, Medication.CREATOR);
        addAll(medicationList);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Writes the element count and then each Medication through its own writeToParcel.
        dest.writeTypedList(this);
    }

    /**
     * ORMLite data type that keeps the whole list as JSON text in a LONG_STRING column; the shared
     * instance comes from getSingleton.
     */
    public static class Persister extends BaseDataType
    {
        private static final Persister sInstance = new Persister();

        public Persister()
        {
            super(SqlType.LONG_STRING, new Class<?>[]{MedicationList.class});
        }

        public static Persister getSingleton()
        {
            return sInstance;
        }

        /**
         * A default value declared for the column must itself be a JSON array for this to decode.
         */
        @Override
        public Object parseDefaultString(FieldType fieldType, String defaultString)
        {
            return deserialize(defaultString);
        }

        @Override
        public Object resultStringToJava(FieldType fieldType, String stringValue, int columnPos)
        {
            // Parses the raw column string as JSON into a list.
            return deserialize(stringValue);
        }

        /**
         * Fetches the column at columnPos as a string, then uses the same JSON decoding as
         * resultStringToJava.
         */
        @Override
        public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos)
 throws SQLException {
            return deserialize(results.getString(columnPos));
        }

        @Override
        public Object javaToSqlArg(FieldType fieldType, Object javaObject)
        {
            return serialize(javaObject);
        }

        /**
         * Gson reads the JSON array straight into this list subclass; a null or empty string
         * yields null rather than an empty list.
         */
        private Object deserialize(String str)
        {
            return GsonFactory.getCacheFactory().fromJson(str, MedicationList.class);
        }

        /**
         * Uses MedicationList as the declared type, so the list is written as a JSON array of
         * Medication objects.
         */
        private String serialize(Object javaObject)
        {
            return GsonFactory.getCacheFactory().toJson(javaObject, MedicationList.class);
        }
    }
}
