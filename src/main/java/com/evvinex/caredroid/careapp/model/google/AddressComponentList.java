/*
 * Wraps a list of address components with lookups by type tag, plus an ORMLite persister that
 * stores the whole list as one JSON text column. Each lookup scans components in list order and
 * returns the first one whose tags contain the requested type. The persister converts to and from
 * JSON with the Gson instance from GsonFactory on every read and write.
 */
package com.evvinex.caredroid.careapp.model.google;

import java.sql.SQLException;

import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.Gson;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;

import java.util.ArrayList;
import java.util.List;

public class AddressComponentList extends ArrayList<AddressComponent> {

    /**
     * Returns the long name of the first component, in list order, whose tags include type, or an
     * empty string for an empty type or no match. For example, with components tagged [route] then
     * [locality, political], getLongName("locality") returns the second component's long name;
     * that can still be null if the component had none.
     */
    public String getLongName(final String type) {
        if (TextUtils.isEmpty(type)) {
            return "";
        }

        final List<AddressComponent> addressComponents = this;

        for (final AddressComponent addressComponent : addressComponents) {
            final List<String> types = addressComponent.getTypes();
            for (final String t : types) {
                if (TextUtils.equals(type, t)) {
                    return addressComponent.mLongName;
                }
            }
        }

        return "";
    }

    /**
     * Same scan as getLongName but returns the short name, so both lookups agree on which
     * component matches a given type.
     */
    public String getShortName(final String type) {
        if (TextUtils.isEmpty(type)) {
            return "";
        }

        final List<AddressComponent> addressComponents = this;

        for (final AddressComponent addressComponent : addressComponents) {
            final List<String> types = addressComponent.getTypes();
            for (final String t : types) {
                if (TextUtils.equals(type, t)) {
                    return addressComponent.mShortName;
                }
            }
        }

        return "";
    }

    /**
     * ORMLite data type for fields of this class, kept as JSON in a LONG_STRING column;
     * getSingleton is the hook ORMLite calls when this class is named as a field's persister.
     */
    public static class Persister extends BaseDataType {

        private static final Persister sInstance = new Persister();

        public Persister() {
            super(SqlType.LONG_STRING, new Class[]{ AddressComponentList.class });
        }

        public static Persister getSingleton() {
            return sInstance;
        }

        @Override
        public Object parseDefaultString(final FieldType fieldType, final String defaultStr) {
            return deserialize(defaultStr);
        }

        @Override
        public Object resultStringToJava(final FieldType fieldType, final String resultStr, final int columnPos) {
            return deserialize(resultStr);
        }

        @Override
        public Object resultToSqlArg(final FieldType fieldType, final DatabaseResults results, final int columnPos) throws SQLException {
            // Reads the column as text and parses it, so database values and defaults go through
            // the same JSON path.
            return deserialize(results.getString(columnPos));
        }

        @Override
        public Object javaToSqlArg(final FieldType fieldType, final Object javaObject) {
            return serialize(javaObject);
        }

        private Object deserialize(final String json) {
            final Gson gson = GsonFactory.getCacheFactory();
            return gson.fromJson(json, AddressComponentList.class);
        }

        private String serialize(final Object object) {
            final Gson gson = GsonFactory.getCacheFactory();
            return gson.toJson(object, AddressComponentList.class);
        }
    }
}
