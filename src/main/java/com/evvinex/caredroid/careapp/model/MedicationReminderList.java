/*
 * An ArrayList of MedicationReminder that can be sent in a Parcel as a typed list, stored by
 * ORMLite as one JSON text column via its Persister, and searched by server id.
 */
package com.evvinex.caredroid.careapp.model;

import java.sql.SQLException;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;

import java.util.ArrayList;

public final class MedicationReminderList extends ArrayList<MedicationReminder> implements Parcelable {
    public static final Creator<MedicationReminderList> CREATOR = new Creator<MedicationReminderList>() {
        @Override
        public MedicationReminderList createFromParcel(Parcel source) {
            return new MedicationReminderList(source);
        }

        @Override
        public MedicationReminderList[] newArray(int size) {
            return new MedicationReminderList[size];
        }
    };

    public MedicationReminderList() {
    }

    /**
     * Elements are rebuilt with MedicationReminder.CREATOR into a temporary list and then appended
     * here, mirroring writeToParcel.
     */
    protected MedicationReminderList(Parcel in) {
        MedicationReminderList medicationReminderList = new MedicationReminderList();
        in.readTypedList(medicationReminderList, MedicationReminder.CREATOR);
        addAll(medicationReminderList);
    }

    /**
     * Linear scan that returns the first reminder whose id equals the argument, or null. A null
     * argument returns null without scanning. For ids ["1", "2", "2"], asking for "2" returns the
     * second element. TextUtils.equals keeps reminders with a null id from matching.
     */
    public MedicationReminder getById(String medicationReminderId) {
        MedicationReminder medicationReminder = null;

        if (medicationReminderId != null) {
            for (MedicationReminder possibleMedicationReminder : this) {
                if (TextUtils.equals(possibleMedicationReminder.getId(), medicationReminderId)) {
                    medicationReminder = possibleMedicationReminder;
                    break;
                }
            }
        }

        return medicationReminder;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the count and then each reminder through its own writeToParcel.
        dest.writeTypedList(this);
    }

    /**
     * ORMLite data type that keeps the list as JSON in a LONG_STRING column, obtained through
     * getSingleton.
     */
    public static class Persister extends BaseDataType {
        private static final Persister sInstance = new Persister();

        public Persister() {
            super(SqlType.LONG_STRING, new Class<?>[]{MedicationReminderList.class});
        }

        public static Persister getSingleton() {
            return sInstance;
        }

        /**
         * The column default must be JSON to decode.
         */
        @Override
        public Object parseDefaultString(FieldType fieldType, String defaultString) {
            return deserialize(defaultString);
        }

        @Override
        public Object resultStringToJava(FieldType fieldType, String stringValue, int columnPos) {
            // Parses the raw column string with Gson into a MedicationReminderList.
            return deserialize(stringValue);
        }

        /**
         * Fetches the column at columnPos as a string and decodes it like resultStringToJava.
         */
        @Override
        public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos) throws SQLException {
            return deserialize(results.getString(columnPos));
        }

        @Override
        public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
            return serialize(javaObject);
        }

        /**
         * A null or empty string decodes to null, not to an empty list.
         */
        private Object deserialize(String serialized) {
            return GsonFactory.getCacheFactory().fromJson(serialized, MedicationReminderList.class);
        }

        private String serialize(Object deserializedObject) {
            return GsonFactory.getCacheFactory().toJson(deserializedObject, MedicationReminderList.class);
        }
    }
}
