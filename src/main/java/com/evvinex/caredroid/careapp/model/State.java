/*
 * Wraps one Operation value that records whether something is unchanged, created, updated or
 * deleted. It moves through Gson as {"state": NAME} and through parcels as a serialized enum. The
 * nested Persister lets ORMLite store a State column as that JSON text in a long string column.
 * Every read path of the Persister funnels into one Gson parse, and its one write path funnels
 * into one Gson write, both using GsonFactory's cache instance.
 */
package com.evvinex.caredroid.careapp.model;

import java.sql.SQLException;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;

public final class State implements Parcelable {

    // -- CONSTANTS / ENUMS -------------------------------------------------------------------------------------------------------------------------------------------------

    public enum Operation {
        /**
         * Gson and Parcel serialization both carry these values by constant name, so renaming a
         * constant makes previously stored JSON or parcels unreadable for that value.
         */
        UNCHANGED,
        CREATED,
        UPDATED,
        DELETED
    }

    // -- FIELDS ------------------------------------------------------------------------------------------------------------------------------------------------------------
    @SerializedName("state")
    private Operation mOperation;

    /**
     * This no-arg constructor leaves mOperation null. Gson can still reach it through reflection,
     * and the value then comes only from a "state" key in the JSON.
     */
    private State() {
    }

    public State(Operation operation) {
        mOperation = operation;
    }

    // -- CONSTRUCTORS ------------------------------------------------------------------------------------------------------------------------------------------------------

    protected State(Parcel in) {
        // The enum is restored by name through Java serialization, the counterpart of
        // writeSerializable in writeToParcel.
        mOperation = (Operation) in.readSerializable();
    }

    public static final Creator<State> CREATOR = new Creator<State>() {
        @Override
        public State createFromParcel(Parcel in) {
            return new State(in);
        }

        @Override
        public State[] newArray(int size) {
            return new State[size];
        }
    };

    // -- ACCESSORS ---------------------------------------------------------------------------------------------------------------------------------------------------------

    public final Operation getOperation() {
        return mOperation;
    }

    public final void setOperation(Operation operation) {
        mOperation = operation;
    }

    // -- Parcelable IMPLEMENTATION -----------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(mOperation);
    }

    // -- CLASS PERSISTER ---------------------------------------------------------------------------------------------------------------------------------------------------

    public static class Persister extends BaseDataType {

        /**
         * The instance is created eagerly, so getSingleton always returns the same Persister.
         */
        private static final Persister sInstance = new Persister();

        /**
         * This declares the column as LONG_STRING and registers State as the Java class this
         * persister handles.
         */
        public Persister() {
            super(SqlType.LONG_STRING, new Class[]{State.class});
        }

        /**
         * ORMLite calls this static method reflectively when a field names Persister as its
         * persisterClass.
         */
        public static Persister getSingleton() {
            return sInstance;
        }

        @Override
        public Object parseDefaultString(FieldType fieldType, String defaultStr) {
            // An annotation default is treated as JSON text, so it must look like
            // {"state":"CREATED"} to give a State.
            return deserialize(defaultStr);
        }

        @Override
        public Object resultStringToJava(FieldType fieldType, String stringValue, int columnPos) {
            return deserialize(stringValue);
        }

        @Override
        public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos) throws SQLException {
            // The column is read as a string and parsed. For a NULL column, Gson's fromJson
            // returns null, so the field is null.
            return deserialize(results.getString(columnPos));
        }

        @Override
        public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
            // A State is written to the column as its JSON text, such as {"state":"UPDATED"}.
            return serialize(javaObject);
        }

        private Object deserialize(String json) {
            return GsonFactory.getCacheFactory().fromJson(json, State.class);
        }

        private String serialize(Object object) {
            return GsonFactory.getCacheFactory().toJson(object, State.class);
        }
    }
}
