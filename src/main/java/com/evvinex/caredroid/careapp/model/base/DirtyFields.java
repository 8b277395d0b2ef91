/*
 * Tracks which columns of a cached model were changed locally, as a list of column names that add
 * keeps free of duplicates. The same object travels three ways: inside a Parcel as a string list,
 * in JSON under the dirty_fields key, and in a database column. The database form goes through the
 * nested Persister, which stores the object as one long JSON string using the cache Gson instance.
 * The list may be null, for example after unparcelling a null list, so the accessors that read or
 * change it check for null first.
 */
package com.evvinex.caredroid.careapp.model.base;

import java.sql.SQLException;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;

import java.util.ArrayList;
import java.util.List;

public class DirtyFields extends BaseModel implements Parcelable {

    @SerializedName(value = BaseCachedModel.DIRTY_FIELDS)
	private List<String> mDirtyFields;

	private DirtyFields() {
		mDirtyFields = new ArrayList<String>();
	}

    @SuppressWarnings("unchecked")
    protected DirtyFields(Parcel in) {
        // createStringArrayList returns null when a null list was written, which is why the
        // methods below guard against a null list.
        mDirtyFields = in.createStringArrayList();
    }

    public static DirtyFields create() {
		return new DirtyFields();
	}

	public List<String> getDirtyFields() {
		return mDirtyFields;
	}

	public boolean isDirty(final String columnName) {
        return mDirtyFields != null && mDirtyFields.contains(columnName);
	}

	/**
	 * Creates the list on first use and ignores a name already present: calling add("body") twice
	 * leaves count() at 1.
	 */
	public void add(final String columnName) {
		if(mDirtyFields == null) {
            mDirtyFields = new ArrayList<String>();
        }

		if(!mDirtyFields.contains(columnName)) {
            mDirtyFields.add(columnName);
        }
	}

	/**
	 * Removes the first matching entry; since add never stores duplicates, one call clears a name
	 * added that way.
	 */
	public void remove(final String columnName) {
		if(mDirtyFields != null) {
			mDirtyFields.remove(columnName);
		}
	}

	public int count() {
		if(mDirtyFields != null) {
            return mDirtyFields.size();
        }else {
            return 0;
        }
	}

	@Override
	public String toString() {
		return "DirtyFields [mDirtyFields=" + mDirtyFields + "]";
	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeStringList(mDirtyFields);
    }

    public static final Parcelable.Creator<DirtyFields> CREATOR = new Parcelable.Creator<DirtyFields>() {
        public DirtyFields createFromParcel(final Parcel in) {
            return new DirtyFields(in);
        }

        public DirtyFields[] newArray(final int size) {
            return new DirtyFields[size];
        }
    };

    /**
     * ORMLite data type that maps a DirtyFields column to LONG_STRING text holding its JSON form;
     * every read path goes through deserialize and the write path through serialize.
     */
    public static class Persister extends BaseDataType {
        private final static Persister sInstance = new Persister();

        public Persister() {
            super(SqlType.LONG_STRING, new Class[] { DirtyFields.class });
        }

        public static Persister getSingleton() {
            return sInstance;
        }

        @Override
        public Object parseDefaultString(final FieldType fieldType, final String defaultStr) {
            return deserialize(defaultStr);
        }

        @Override
        public Object resultStringToJava(final FieldType fieldType, final String stringValue, final int columnPos) {
            return deserialize(stringValue);
        }

        @Override
        public Object resultToSqlArg(final FieldType fieldType, final DatabaseResults results, final int columnPos) throws SQLException {
            return deserialize(results.getString(columnPos));
        }

        @Override
        public Object javaToSqlArg(final FieldType fieldType, final Object javaObject) {
            return serialize(javaObject);
        }

        /**
         * Any parse failure becomes a RuntimeException carrying the raw stored text and the
         * cause's message, so a malformed value surfaces as an unchecked error that shows the
         * offending text.
         */
        private Object deserialize(final String rawValue) {
            DirtyFields value;
            try {
                value = GsonFactory.getCacheFactory().fromJson(rawValue, DirtyFields.class);
            } catch(Exception e) {
                throw new RuntimeException(String.format("Unable to fromBridge dirty fields: '%s' Reason: %s", rawValue, e.getMessage()));
            }
            return value;
        }

        /**
         * Writes the JSON, then parses it back before returning, so a value that could not be read
         * again fails at save time instead of on a later load.
         */
        private String serialize(final Object javaObject) {
            String value = GsonFactory.getCacheFactory().toJson(javaObject, DirtyFields.class);
            try {
                // Make sure the serialized value can be read back
                GsonFactory.getCacheFactory().fromJson(value, DirtyFields.class);
            } catch(Exception e) {
                throw new RuntimeException(String.format("Unable to fromBridge dirty fields: '%s' Reason: %s", value, e.getMessage()));
            }
            return value;
        }
    }
}
