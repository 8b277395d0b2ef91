/*
 * Holds a list of strings that can travel between Android components as a Parcelable and can be
 * stored as one JSON text column through its nested ORMLite Persister. Because it is an ArrayList,
 * both forms carry it as a plain string array. Parcels use writeStringList and readStringList, and
 * the database uses the cache Gson instance in both directions.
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

public final class ModulesList extends ArrayList<String> implements Parcelable {

    public static final Parcelable.Creator<ModulesList> CREATOR = new Parcelable.Creator<ModulesList>() {
        public ModulesList createFromParcel(Parcel in) {
            return new ModulesList(in);
        }

        public ModulesList[] newArray(int size) {
            return new ModulesList[size];
        }
    };

    public ModulesList() {
        super();
    }

    /**
     * Reads the strings into a temporary list and then appends them, so the new instance holds
     * exactly the parcelled items in their original order.
     */
    protected ModulesList(Parcel in) {
        ModulesList aPages = new ModulesList();
        in.readStringList(aPages);
        addAll(aPages);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(this);
    }

    @Override
    public final int describeContents() {
        return 0;
    }


    //******************************************************************************************************************
    // PERSISTER
    //******************************************************************************************************************

    public static class Persister extends BaseDataType {
        /**
         * ORMLite obtains this shared instance through getSingleton when a field names this
         * persister.
         */
        private static final Persister sInstance = new Persister();

        public static Persister getSingleton() {
            return sInstance;
        }

        public Persister() {
            super(SqlType.LONG_STRING, new Class[]{ModulesList.class});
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
            String columnValue = results
                    .getString(columnPos);
            // Parses the column text as a JSON array into a new ModulesList. A null column gives
            // null, because Gson returns null for null input.
            return deserialize(columnValue);
        }

        @Override
        public Object javaToSqlArg(FieldType fieldType, Object object) {
            return serialize(object);
        }

        /**
         * Both directions use the cache Gson instance, so the stored JSON is read back by the same
         * configuration that wrote it.
         */
        private Object deserialize(String object) {
            return GsonFactory.getCacheFactory().fromJson(object, ModulesList.class);
        }

        private String serialize(Object object) {
            return GsonFactory.getCacheFactory().toJson(object, ModulesList.class);
        }
    }
}
