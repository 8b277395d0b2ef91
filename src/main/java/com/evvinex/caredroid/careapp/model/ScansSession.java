/*
 * Models one scan session, a medication or insurance card scan for a person, stored as a row of
 * the medication_scans table through ScansSessionDao and passed between components as a Parcel.
 * Plain fields map to their own columns, while the image UUID list and the uploaded scan id list
 * are wrapped in small classes whose nested ORMLite persisters store each one as JSON text in a
 * long string column. The getters and setters for those lists create the wrapper on first use, so
 * callers get a non-null list even when a row or Parcel held none. Status and BelovedsScanStatus
 * carry scan status records keyed by string, handled as JSON or Parcel.
 */
package com.evvinex.caredroid.careapp.model;

import java.sql.SQLException;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.dao.ScansSessionDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@DatabaseTable(daoClass = ScansSessionDao.class, tableName = "medication_scans")
public class ScansSession extends BaseCachedModel implements Parcelable, Cloneable {

    public static final String SCAN_SESSION_ID = "scan_session_id";
    public static final String PERSON_LOCAL_ID = "person_local_id";
    public static final String STATE = "state";
    public static final String TYPE = "type";
    public static final String UPLOADED_SCAN_IDS = "uploaded_scan_ids";
    public static final String BATCH = "batch";
    public static final String IMAGE_UUIDS = "image_uuids";

    /**
     * Codes for mType, which is a plain int column with no range check in this class.
     */
    public static final int TYPE_MEDICATION_SCAN = 0;
    public static final int TYPE_INSURANCE_CARD_SCAN = 1;

    /**
     * Codes for mState, which is declared long although every code fits in an int; nothing in this
     * class moves a session between states.
     */
    public static final int STATE_READY = 0;
    public static final int STATE_STARTED = 1;
    public static final int STATE_PROGRESS = 2;
    public static final int STATE_FINISHED = 3;
    public static final int STATE_FAILED = 4;
    public static final int STATE_CANCELLED = 5;
    public static final int STATE_NO_NETWORK = 6;
    public static final int STATE_CRITICAL_FAILURE = 7;

    @DatabaseField(columnName = PERSON_LOCAL_ID)
    public long mPersonLocalId;
    @DatabaseField(columnName = STATE)
    public long mState;
    /**
     * Stored as JSON text; the wrapper may be null after a row or Parcel is loaded, so code in
     * this class reaches it through getUploadedScanIds.
     */
    @DatabaseField(columnName = UPLOADED_SCAN_IDS)
    private UploadedScanIds mUploadedScanIds;
    @DatabaseField(columnName = SCAN_SESSION_ID)
    public String mScanSessionId;
    @DatabaseField(columnName = TYPE)
    public int mType;
    @DatabaseField(columnName = BATCH)
    @SerializedName(BATCH)
    public String mBatch;
    /**
     * The column holds the whole Uuids object as JSON, and since its inner list carries the same
     * key a stored value looks like {"image_uuids":["a","b"]}.
     */
    @DatabaseField(columnName = IMAGE_UUIDS)
    @SerializedName(IMAGE_UUIDS)
    private Uuids mImageUuids;

    /**
     * Used only by create; mState stays 0, which is STATE_READY, and both list wrappers stay null.
     */
    private ScansSession(String scanSessionId, int type, long personLocalId) {
        mScanSessionId = scanSessionId;
        mType = type;
        mPersonLocalId = personLocalId;
    }

    public ScansSession() {}

    /**
     * Passes the local id to the base class and leaves every field declared here at its default.
     */
    public ScansSession(String localId) {
        super(localId);
    }

    /**
     * Gives 0 to the base class's long constructor and sets only the person id.
     */
    private ScansSession(long personLocalId) {
        super(0L);
        mPersonLocalId = personLocalId;
    }

    /**
     * Reads the base class fields first, then each field here in exactly the order writeToParcel
     * writes them; the two wrappers come back null if they were null when written.
     */
    protected ScansSession(Parcel in) {
        super(in);
        mPersonLocalId = in.readLong();
        mState = in.readLong();
        mScanSessionId = in.readString();
        mBatch = in.readString();
        mImageUuids = in.readParcelable(Uuids.class.getClassLoader());
        mUploadedScanIds = in.readParcelable(UploadedScanIds.class.getClassLoader());
        mType = in.readInt();
    }

    public static ScansSession create(String scanSessionId, int type, long personLocalId) {
        return new ScansSession(scanSessionId, type, personLocalId);
    }

    public long getPersonLocalId() {
        return mPersonLocalId;
    }

    /**
     * One status entry for a scan: whether it is active, when it was dismissed and its message,
     * read from the JSON keys active, dismissed_at and message.
     */
    public static class Status extends BaseModel implements Parcelable {

        public static final String ACTIVE = "active";
        public static final String DISMISSED_AT = "dismissed_at";
        public static final String MESSAGE = "message";

        @SerializedName(ACTIVE) public boolean mActive;
        @SerializedName(DISMISSED_AT) public String mDismissedAt;
        @SerializedName(MESSAGE) public ScanStatusMessage mMessage;

        public Status() {
        }

        /**
         * The no-argument constructor leaves mActive false; this one marks the status active, with
         * no dismissal time and no message.
         */
        public static Status create() {
            Status toReturn = new Status();
            toReturn.mActive = true;
            return toReturn;
        }

        public static Status deserialize(Reader reader) {
            return GsonFactory.getCacheFactory().fromJson(reader, Status.class);
        }

        public String serialize() {
            return GsonFactory.getCacheFactory().toJson(this, Status.class);
        }

        protected Status(Parcel in) {
            // The boolean travels as one byte, 1 for true and 0 for false, and any nonzero byte
            // reads back as true.
            mActive = in.readByte() != 0;
            mDismissedAt = in.readString();
            mMessage = in.readParcelable(ScanStatusMessage.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (mActive ? 1 : 0));
            dest.writeString(mDismissedAt);
            // A null message is written as Parcel's null marker and read back as null by
            // readParcelable in the constructor.
            dest.writeParcelable(mMessage, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<Status> CREATOR = new Parcelable.Creator<Status>() {
            @Override
            public Status createFromParcel(Parcel in) {
                return new Status(in);
            }

            @Override
            public Status[] newArray(int size) {
                return new Status[size];
            }
        };
    }

    /**
     * Map from string keys to Status records, moved as one JSON object such as
     * {"k":{"active":true}}.
     */
    public static class BelovedsScanStatus extends HashMap<String, Status> {

        public static BelovedsScanStatus deserialize(String belovedsScanStatus) {
            BelovedsScanStatus returnValue = GsonFactory.getCacheFactory().fromJson(belovedsScanStatus, BelovedsScanStatus.class);
            // Gson returns null for null or empty input, so such input yields an empty map instead
            // of null.
            if (returnValue == null) returnValue = new BelovedsScanStatus();
            return returnValue;
        }

        public String serialize() {
            // Serializes through a HashMap<String, Status> type token, so each value is written
            // with Status's own field names.
            return GsonFactory.getCacheFactory().toJson(this, getType());
        }

        private static Type getType() {
            return new TypeToken<HashMap<String, Status>>() {
            }.getType();
        }

    }

    /**
     * Wraps the list of image UUIDs so the Persister below can store the whole list as a single
     * JSON text column.
     */
    public static class Uuids implements Parcelable {

        @SerializedName(IMAGE_UUIDS)
        public ArrayList<String> mUuids;

        public Uuids() {
        }

        protected Uuids(Parcel in) {
            mUuids = in.createStringArrayList();
        }

        /**
         * Creates the list on the first call, so a wrapper built by Gson or from a Parcel without
         * a list still returns a usable one, and later additions go into it.
         */
        public ArrayList<String> get() {
            if (mUuids == null) mUuids = new ArrayList<String>();

            return mUuids;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // A null list is written as Parcel's null marker, and createStringArrayList reads it
            // back as null, which get then replaces with an empty list.
            dest.writeStringList(mUuids);
        }

        public static final Parcelable.Creator<Uuids> CREATOR = new Parcelable.Creator<Uuids>() {
            @Override
            public Uuids createFromParcel(Parcel in) {
                return new Uuids(in);
            }

            @Override
            public Uuids[] newArray(int size) {
                return new Uuids[size];
            }
        };

        /**
         * Stores Uuids as JSON text in a long string column; all three read paths share
         * deserialize, and a NULL column becomes null because Gson returns null for null input.
         */
        public static class Persister extends BaseDataType {
            private static final Persister sInstance = new Persister();

            @SuppressWarnings("UnusedDeclaration")
            public static Persister getSingleton() {
                return sInstance;
            }

            public Persister() {
                super(SqlType.LONG_STRING, new Class[]{Uuids.class});
            }

            @Override
            public Object javaToSqlArg(final FieldType fieldType, final Object javaObject) {
                return serialize(javaObject);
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
                return deserialize(results.getString(columnPos));
            }

            private Object deserialize(final String uuidsJsonString) {
                return GsonFactory.getCacheFactory().fromJson(uuidsJsonString, Uuids.class);
            }

            private String serialize(final Object uuidsObject) {
                return GsonFactory.getCacheFactory().toJson(uuidsObject, Uuids.class);
            }
        }
    }

    /**
     * Same shape as Uuids but for uploaded scan ids; its private list is reached only through get,
     * which creates the list when it is missing.
     */
    public static class UploadedScanIds implements Parcelable {

        @SerializedName(UPLOADED_SCAN_IDS)
        private ArrayList<String> mIds;

        public UploadedScanIds() {
        }

        protected UploadedScanIds(Parcel in) {
            mIds = in.createStringArrayList();
        }

        public ArrayList<String> get() {
            if (mIds == null) mIds = new ArrayList<String>();
            return mIds;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeStringList(mIds);
        }


        /**
         * Mirrors Uuids.Persister for UploadedScanIds, storing the wrapper as JSON text whose list
         * sits under the uploaded_scan_ids key, for example {"uploaded_scan_ids":["x"]}.
         */
        public static class Persister extends BaseDataType {

            private static final Persister sInstance = new Persister();

            public static Persister getSingleton() {
                return sInstance;
            }

            public Persister() {
                super(SqlType.LONG_STRING, new Class[]{UploadedScanIds.class});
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
                return deserialize(results.getString(columnPos));
            }

            @Override
            public Object javaToSqlArg(final FieldType fieldType, final Object javaObject) {
                return serialize(javaObject);
            }

            private Object deserialize(String cardInfoString) {
                return GsonFactory.getCacheFactory().fromJson(cardInfoString, UploadedScanIds.class);
            }

            private String serialize(Object cardInfoObject) {
                return GsonFactory.getCacheFactory().toJson(cardInfoObject, UploadedScanIds.class);
            }
        }

        public static final Parcelable.Creator<UploadedScanIds> CREATOR = new Parcelable.Creator<UploadedScanIds>() {
            @Override
            public UploadedScanIds createFromParcel(Parcel in) {
                return new UploadedScanIds(in);
            }

            @Override
            public UploadedScanIds[] newArray(int size) {
                return new UploadedScanIds[size];
            }
        };
    }

    /**
     * Uses the models serializer from GsonFactory, not the cache instance that the persisted JSON
     * columns use, so the JSON that is sent follows that serializer's settings.
     */
    public String serializeForPost() {
        return GsonFactory.getModelsFactorySerializer().toJson(this);
    }

    @Override
    public void setParentLocalId(Reference parent) {
        mPersonLocalId = parent.getId();
    }

    @Override
    public Object clone() {
        Object returnObject;
        try {
            returnObject = super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
        return returnObject;
    }

    public Uuids getImageUuids() {
        if (mImageUuids == null) {
            mImageUuids = new Uuids();
        }
        return mImageUuids;
    }

    /**
     * Copies the elements into the existing wrapper's list instead of keeping the argument, so
     * later changes to the argument do not reach the session; setting ["a","b"] and then null
     * leaves an empty list, not null.
     */
    public void setImageUuids(List<String> imageUuids) {
        if (mImageUuids == null) mImageUuids = new Uuids();
        mImageUuids.get().clear();
        if (imageUuids != null) mImageUuids.get().addAll(imageUuids);
    }

    public UploadedScanIds getUploadedScanIds() {
        if (mUploadedScanIds == null) mUploadedScanIds = new UploadedScanIds();
        return mUploadedScanIds;
    }

    /**
     * Works like setImageUuids: clears the stored list, then copies in the given ids, with null
     * meaning empty.
     */
    public void setUploadedScanIds(List<String> uploadedScanIds) {
        if (mUploadedScanIds == null) mUploadedScanIds = new UploadedScanIds();
        mUploadedScanIds.get().clear();
        if (uploadedScanIds != null) mUploadedScanIds.get().addAll(uploadedScanIds);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ScansSession> CREATOR = new Parcelable.Creator<ScansSession>() {
        @Override
        public ScansSession createFromParcel(Parcel in) {
            return new ScansSession(in);
        }

        @Override
        public ScansSession[] newArray(int size) {
            return new ScansSession[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent writes first and the Parcel constructor reads it first; each later field,
        // down to mType at the end, must keep the same position on both sides.
        super.writeToParcel(dest, flags);
        dest.writeLong(mPersonLocalId);
        dest.writeLong(mState);
        dest.writeString(mScanSessionId);
        dest.writeString(mBatch);
        dest.writeParcelable(mImageUuids, flags);
        dest.writeParcelable(mUploadedScanIds, flags);
        dest.writeInt(mType);
    }
}
