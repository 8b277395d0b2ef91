/*
 * A list of scan session id strings that can be sent in a Parcel and stored by ORMLite as JSON in
 * one long text column. The nested Persister converts between the list and its JSON text through
 * the cache Gson instance in both directions, while the outer class only adds Parcel support on
 * top of ArrayList.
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

public class ScanSessionIdList extends ArrayList<String> implements Parcelable {


    /**
     * Maps ScanSessionIdList to SqlType.LONG_STRING; every read path, from a default string, a
     * result string or a result column, goes through the same JSON deserialize, so a list written
     * by javaToSqlArg reads back with the same elements in the same order.
     */
    public static class Persister extends BaseDataType {

        private static final Persister sInstance = new Persister();

        public static Persister getSingleton() {
            return sInstance;
        }

        public Persister() {
            super(SqlType.LONG_STRING, new Class[]{ScanSessionIdList.class});
        }

        @Override
        public Object parseDefaultString(final FieldType fieldType, final String defaultStr) {
            return deserialize(defaultStr);
        }

        @Override
        public Object resultStringToJava(final FieldType fieldType, final String defaultStr, final int columnPos) {
            return deserialize(defaultStr);
        }

        @Override
        public Object resultToSqlArg(final FieldType fieldType, final DatabaseResults results, final int columnPos) throws SQLException {
            // A NULL column gives a null string, for which Gson's fromJson returns null, so the
            // field ends up null rather than an empty list.
            return deserialize(results.getString(columnPos));
        }

        @Override
        public Object javaToSqlArg(final FieldType fieldType, final Object javaObject) {
            return serialize(javaObject);
        }

        private Object deserialize(String scanSessionIdListString) {
            return GsonFactory.getCacheFactory().fromJson(scanSessionIdListString, ScanSessionIdList.class);
        }

        private String serialize(Object scanSessionIdListObject) {
            return GsonFactory.getCacheFactory().toJson(scanSessionIdListObject, ScanSessionIdList.class);
        }
    }

    public ScanSessionIdList() {
    }

    /**
     * readStringList fills the list it is given, here a temporary one, whose elements are then
     * appended to this list, which is still empty at this point.
     */
    protected ScanSessionIdList(Parcel in) {
        final ScanSessionIdList that = new ScanSessionIdList();
        in.readStringList(that);
        this.addAll(that);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(this);
    }

    public static final Parcelable.Creator<ScanSessionIdList> CREATOR = new Parcelable.Creator<ScanSessionIdList>() {
        @Override
        public ScanSessionIdList createFromParcel(Parcel source) {
            return new ScanSessionIdList(source);
        }

        @Override
        public ScanSessionIdList[] newArray(int size) {
            return new ScanSessionIdList[size];
        }
    };
}
