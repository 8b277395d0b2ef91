/*
 * Provides a list of strings that can be put into an Android Parcel and stored in one ORMLite
 * column. In a parcel it travels as a native string list. In the database the nested Persister
 * writes the whole list as one JSON array string, using GsonFactory's cache instance, and parses
 * it back on read.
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

public class StringList extends ArrayList<String> implements Parcelable {


    public StringList() {
    }

    /**
     * Because this object starts empty while being constructed, the strings are read into a
     * temporary list and then appended. The result is the parceled elements in their original
     * order.
     */
    protected StringList(Parcel in) {
        StringList list = new StringList();
        in.readStringList(list);
        addAll(list);
    }

    public static final Creator<StringList> CREATOR = new Creator<StringList>() {
        @Override
        public StringList createFromParcel(Parcel in) {
            return new StringList(in);
        }

        @Override
        public StringList[] newArray(int size) {
            return new StringList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeStringList writes the size followed by each element, and null elements are allowed.
        // The Parcel constructor reads that back with readStringList.
        dest.writeStringList(this);
    }

    /**
     * This persister stores the whole list as one JSON array in a LONG_STRING column, for example
     * ["a","b"]. It mirrors State.Persister, and ORMLite obtains it through getSingleton.
     */
    public static class Persister extends BaseDataType {

        private static final Persister sInstance = new Persister();

        public Persister() {
            super(SqlType.LONG_STRING, new Class[]{StringList.class});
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
            return deserialize(stringValue);
        }

        @Override
        public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos) throws SQLException {
            // The column text is parsed as JSON. A NULL column gives null rather than an empty
            // list.
            return deserialize(results.getString(columnPos));
        }

        @Override
        public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
            return serialize(javaObject);
        }

        /**
         * Gson can build a StringList directly because it is an ArrayList subclass with a public
         * no-arg constructor.
         */
        private Object deserialize(String json) {
            return GsonFactory.getCacheFactory().fromJson(json, StringList.class);
        }

        private String serialize(Object object) {
            return GsonFactory.getCacheFactory().toJson(object, StringList.class);
        }
    }

}
