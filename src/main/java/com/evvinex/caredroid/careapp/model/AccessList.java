/*
 * Keeps a list of strings that can cross Android components as a Parcelable and be stored in one
 * database column as JSON text. Parceling writes the list itself as a string list, and the Parcel
 * constructor reads it back into a temporary list and appends it. The nested Persister uses the
 * cache Gson factory to convert between the column text and an AccessList, both when reading rows
 * and when writing arguments.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;

import java.sql.SQLException;
import java.util.ArrayList;

public final class AccessList extends ArrayList<String> implements Parcelable {

    public AccessList() {
        super();
    }

    /**
     * readStringList fills an existing list, so the entries land in a fresh list and are then
     * copied into this one.
     */
    protected AccessList(Parcel in) {
        super();
        AccessList accessList = new AccessList();
        in.readStringList(accessList);
        addAll(accessList);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(this);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public static final Creator<AccessList> CREATOR = new Creator<AccessList>() {
        @Override
        public AccessList createFromParcel(Parcel in) {
            return new AccessList(in);
        }

        @Override
        public AccessList[] newArray(int size) {
            return new AccessList[size];
        }
    };

    /**
     * ORMLite data type that stores an AccessList as a LONG_STRING column holding JSON. ORMLite
     * obtains a custom persister through its static getSingleton.
     */
    public static class Persister extends BaseDataType {

        private static final Persister sInstance;

        static {
            sInstance = new Persister();
        }

        public Persister() {
            super(SqlType.LONG_STRING, new Class[] { AccessList.class });
        }

        public static Persister getSingleton() {
            return sInstance;
        }

        @Override
        public Object parseDefaultString(FieldType fieldType, String defaultStr) {
            return deserialize(defaultStr);
        }

        @Override
        public Object resultStringToJava(FieldType fieldType, String stringValue, int columnPos) {
            // This parses the raw column string as JSON, so it yields an AccessList.
            return deserialize(stringValue);
        }

        /**
         * Reads the column as a string and parses it. A null column gives null, because Gson
         * returns null for a null string.
         */
        @Override
        public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos) throws SQLException {
            return deserialize(results.getString(columnPos));
        }

        @Override
        public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
            return serialize(javaObject);
        }

        private Object deserialize(String json) {
            return GsonFactory.getCacheFactory().fromJson(json, AccessList.class);
        }

        private String serialize(Object object) {
            return GsonFactory.getCacheFactory().toJson(object, AccessList.class);
        }
    }

}
