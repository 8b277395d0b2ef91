/*
 * A list of string ids that can be sent as an Android parcel string list or stored as JSON in one
 * database column. Database storage goes through the nested Persister, an ORMLite data type that
 * keeps the whole list as one JSON string in a LONG_STRING column. Each read parses that string
 * back into a list, so the list is never split across rows. The Persister methods parse and write
 * JSON with the Gson returned by GsonFactory.getCacheFactory().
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

public class IdentificationCardIdList extends ArrayList<String> implements Parcelable {

    /**
     * ORMLite uses this persister to convert between the list and its column text.
     */
    public static class Persister extends BaseDataType {

        public Persister() {
            // Declares LONG_STRING storage and binds this persister to fields of type
            // IdentificationCardIdList.
            super(SqlType.LONG_STRING, new Class[]{IdentificationCardIdList.class});
        }

        /**
         * One shared instance, returned by getSingleton.
         */
        private static final Persister sInstance = new Persister();

        /**
         * Singleton.
         */
        public static Persister getSingleton() {
            return sInstance;
        }

        @Override
        public Object parseDefaultString(FieldType fieldType, String defaultStr) {
            // Default values given in the schema are JSON as well and go through the same parser.
            return deserialize(defaultStr);
        }

        @Override
        public Object resultStringToJava(FieldType fieldType, String stringValue, int columnPos) {
            // Column text is parsed back into a list; Gson returns null for null text, so a null
            // column gives a null list.
            return deserialize(stringValue);
        }

        @Override
        public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos) throws SQLException {
            // Reads the column as a string, then parses it the same way as resultStringToJava.
            return deserialize(results.getString(columnPos));
        }

        @Override
        public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
            // Stores the list as the JSON text Gson produces for it.
            return serialize(javaObject);
        }

        private Object deserialize(String json) {
            return GsonFactory.getCacheFactory().fromJson(json, IdentificationCardIdList.class);
        }

        private String serialize(Object value) {
            return GsonFactory.getCacheFactory().toJson(value, IdentificationCardIdList.class);
        }
    }

    public IdentificationCardIdList() {}

    protected IdentificationCardIdList(Parcel in) {
        // Fills a temporary list first and then copies it in, so this instance receives the
        // strings in parcel order.
        IdentificationCardIdList identificationCardIdList = new IdentificationCardIdList();
        in.readStringList(identificationCardIdList);
        addAll(identificationCardIdList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the list's strings in order; the Parcel constructor reads them back with
        // readStringList.
        dest.writeStringList(this);
    }

    /**
     * Android uses this CREATOR to rebuild lists through the protected Parcel constructor.
     */
    public static final Creator<IdentificationCardIdList> CREATOR = new Creator<IdentificationCardIdList>() {
        @Override
        public IdentificationCardIdList createFromParcel(Parcel in) {
            return new IdentificationCardIdList(in);
        }

        @Override
        public IdentificationCardIdList[] newArray(int size) {
            return new IdentificationCardIdList[size];
        }
    };
}
