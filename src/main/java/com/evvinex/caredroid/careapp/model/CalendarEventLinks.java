/*
 * Holds a calendar event's links. At present that is one medication id under the JSON key
 * refill_reminder. The class moves this value between JSON text through the shared Gson cache
 * factory, a long text database column through the nested ORMLite persister, and an Android
 * Parcel. The static methods and the persister's private helpers use the same factory and target
 * class, so text written by one path reads back through the other.
 */
package com.evvinex.caredroid.careapp.model;

import java.sql.SQLException;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;

public class CalendarEventLinks extends BaseModel implements Parcelable {

    /**
     * Medication id bound to the JSON key refill_reminder; it is the only field carried in JSON
     * and in the Parcel.
     */
    @SerializedName(value = "refill_reminder") public String mRefillReminderMedicationId;

    public static CalendarEventLinks deserialize(String data) {
        return GsonFactory.getCacheFactory()
                .fromJson(data, CalendarEventLinks.class);
    }


    public String serialize() {
        return GsonFactory.getCacheFactory()
                .toJson(this, CalendarEventLinks.class);
    }

    /**
     * Lets ORMLite store a CalendarEventLinks in a LONG_STRING column as JSON text. Every read
     * path parses the text, and the write path turns the object back into text.
     */
    public static class Persister extends BaseDataType {

        private static final Persister sInstance = new Persister();

        public static Persister getSingleton() {
            return sInstance;
        }

        public Persister() {
            super(SqlType.LONG_STRING, new Class[]{CalendarEventLinks.class});
        }

        @Override
        public Object parseDefaultString(FieldType fieldType, String value) {
            return deserialize(value);
        }

        @Override
        public Object resultStringToJava(FieldType fieldType, String value, int i) {
            return deserialize(value);
        }

        /**
         * Reads column i of the current row as a string and parses it, so the stored column must
         * hold JSON this class can read.
         */
        @Override
        public Object resultToSqlArg(FieldType fieldType, DatabaseResults databaseResults,
                int i) throws SQLException {
            return deserialize(databaseResults.getString(i));
        }

        @Override
        public Object javaToSqlArg(FieldType fieldType, Object value) {
            return serialize(value);
        }

        private Object deserialize(String data) {
            return GsonFactory.getCacheFactory()
                    .fromJson(data, CalendarEventLinks.class);
        }

        private String serialize(Object value) {
            return GsonFactory.getCacheFactory()
                    .toJson(value, CalendarEventLinks.class);
        }
    }

    public CalendarEventLinks() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only the medication id; the Parcel constructor below must read the same field in the
     * same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mRefillReminderMedicationId);
    }

    protected CalendarEventLinks(Parcel in) {
        mRefillReminderMedicationId = in.readString();
    }

    public static final Creator<CalendarEventLinks> CREATOR = new CalendarEventLinksCreator();

}
