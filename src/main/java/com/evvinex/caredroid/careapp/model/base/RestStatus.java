package com.evvinex.caredroid.careapp.model.base;

import java.sql.SQLException;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of a REST call on a model: the HTTP code, the server's error messages and the app's
 * own error code. Kept with the model (rest_status column) as JSON.
 */
public class RestStatus extends BaseModel implements Parcelable {

    /** The app's error codes (internal error code): the server's error as such (the default), ... */
    public static final int STATUS_SERVER_ERROR = 0;
    /** ... or the model was stored but its picture was not. */
    public static final int STATUS_FAILED_TO_UPLOAD_PICTURE = 1;

    @SerializedName("http_code")
    private int mHttpCode;

    /**
     * Gson runs the no-arg constructor, so JSON without internal_error_code keeps this default.
     */
    @SerializedName("internal_error_code")
    private int mInternalErrorCode = STATUS_SERVER_ERROR;

    /**
     * Null until addErrors is first called; a null list is written and read back as null in both
     * JSON and the parcel.
     */
    @SerializedName("errors")
    public List<String> mErrors;

    private RestStatus() {
    }

    public static RestStatus create() {
        return new RestStatus();
    }

    /**
     * Reads a status written by {@link #serialize()}; null for null or empty text.
     */
    public static RestStatus deserialize(final String json) {
        return GsonFactory.getCacheFactory().fromJson(json, RestStatus.class);
    }

    public String serialize() {
        return GsonFactory.getCacheFactory().toJson(this, RestStatus.class);
    }

    public int getHttpCode() {
        return mHttpCode;
    }

    public void setHttpCode(final int httpCode) {
        mHttpCode = httpCode;
    }

    public int getInternalErrorCode() {
        return mInternalErrorCode;
    }

    public void setInternalErrorCode(final int internalErrorCode) {
        mInternalErrorCode = internalErrorCode;
    }

    public List<String> getErrors() {
        return mErrors;
    }

    /**
     * Appends, creating the list on first use; a null errors argument throws from addAll.
     */
    public void addErrors(final List<String> errors) {
        if (mErrors == null) {
            mErrors = new ArrayList<>();
        }
        mErrors.addAll(errors);
    }

    /** The messages one a line, the empty ones left out. */
    public String getErrorsAsString() {
        // For ["Bad email", "", null, "Too short"] this gives "Bad email\nToo short"; with no list
        // or no messages it gives "".
        final List<String> messages = new ArrayList<>();
        if (mErrors != null) {
            for (final String error : mErrors) {
                if (!TextUtils.isEmpty(error)) {
                    messages.add(error);
                }
            }
        }
        return TextUtils.join("\n", messages);
    }

    @Override
    public String toString() {
        return "RestStatus [mHttpCode=" + mHttpCode + ", mInternalErrorCode=" + mInternalErrorCode
                + ", mErrors=" + mErrors + "]";
    }

    // -- Parcelable BEGIN

    protected RestStatus(final Parcel in) {
        // Same order as writeToParcel: HTTP code, internal code, then errors.
        mHttpCode = in.readInt();
        mInternalErrorCode = in.readInt();
        mErrors = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(mHttpCode);
        dest.writeInt(mInternalErrorCode);
        dest.writeStringList(mErrors);
    }

    public static final Creator<RestStatus> CREATOR = new Creator<RestStatus>() {
        @Override
        public RestStatus createFromParcel(final Parcel in) {
            return new RestStatus(in);
        }

        @Override
        public RestStatus[] newArray(final int size) {
            return new RestStatus[size];
        }
    };

    // -- Parcelable END

    /**
     * ORMLite persister storing a RestStatus as JSON in a LONG_STRING column.
     */
    public static class Persister extends BaseDataType {
        private static final Persister sInstance = new Persister();

        public Persister() {
            super(SqlType.LONG_STRING, new Class[] { RestStatus.class });
        }

        public static Persister getSingleton() {
            return sInstance;
        }

        @Override
        public Object parseDefaultString(final FieldType fieldType, final String defaultStr) {
            // The column's default text is JSON too, so it goes through the same reader.
            return deserialize(defaultStr);
        }

        @Override
        public Object resultStringToJava(final FieldType fieldType, final String stringValue, final int columnPos) {
            return deserialize(stringValue);
        }

        @Override
        public Object resultToSqlArg(final FieldType fieldType, final DatabaseResults results, final int columnPos) throws SQLException {
            // An SQL NULL gives null text, which deserialize turns into a null status.
            return deserialize(results.getString(columnPos));
        }

        @Override
        public Object javaToSqlArg(final FieldType fieldType, final Object javaObject) {
            // Writes the same JSON that the read methods above parse back.
            return ((RestStatus) javaObject).serialize();
        }
    }
}
