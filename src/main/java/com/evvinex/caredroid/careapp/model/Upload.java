/*
 * Describes one uploaded file attached to a person, stored as a row in the uploads table, sent as
 * a JSON body built with Gson, and passed around as an Android Parcelable. Column names and JSON
 * keys come from the same string constants, so renaming one changes both the stored schema and the
 * wire format. The record links to its person twice: by server id in mPersonId and by local row id
 * in mPersonLocalId. The local id is set either directly or through setParentLocalId when the base
 * class receives a parent reference. Writing to and reading from a Parcel must list the fields in
 * the same order, starting with the base class fields.
 */
package com.evvinex.caredroid.careapp.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.UploadDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;

@DatabaseTable(tableName = "uploads", daoClass = UploadDao.class)
public class Upload extends BaseCachedModel implements Parcelable, Cloneable {
    public static final String UPLOAD_ROOT = "upload";
    public static final String PERSON_LOCAL_ID = "person_local_id";
    public static final String PERSON_ID = "person_id";
    public static final String AUTHOR_ID = "author_id";
    public static final String BODY = "body";
    public static final String CREATED_AT = "created_at";
    public static final String UPDATED_AT = "updated_at";
    public static final String ACCESS_LIST = "access_list";
    public static final String IS_AUTHORED_BY_SYSTEM = "is_authored_by_system";
    public static final String IS_LOCKED = "locked";
    public static final String UPDATE_AUTHOR_ID = "update_author_id";
    public static final String UPLOAD_FILE_NAME = "upload_file_name";
    public static final String UPLOAD_LOCAL_FILE_PATH = "upload_local_file_path";
    public static final String UPLOAD_FILE_TYPE = "upload_file_type";

	/**
	 * Local database id of the owning person; it is stored as a column but, unlike the fields
	 * below, carries no JSON name annotation.
	 */
	@DatabaseField(columnName = PERSON_LOCAL_ID)
	private long mPersonLocalId;

    @SerializedName(value = PERSON_ID)
	@DatabaseField(columnName = PERSON_ID)
	private String mPersonId;
	
	@SerializedName(value = AUTHOR_ID)
	@DatabaseField(columnName = AUTHOR_ID)
	private String mAuthorId;
	
	@SerializedName(value = BODY)
	@DatabaseField(columnName = BODY)
	private String mBody;
	
	@SerializedName(value = IS_LOCKED)
	@DatabaseField(columnName = IS_LOCKED)
	private boolean mIsLocked;
	
	@SerializedName(value = IS_AUTHORED_BY_SYSTEM)
	@DatabaseField(columnName = IS_AUTHORED_BY_SYSTEM)
	private boolean mIsAuthoredBySystem;
	
	@SerializedName(value = UPDATE_AUTHOR_ID)
	@DatabaseField(columnName = UPDATE_AUTHOR_ID)
	private String mUpdateAuthorId;
	
	// For json field mapping
	@SerializedName(value = UPLOAD_FILE_NAME)
	@DatabaseField(columnName = UPLOAD_FILE_NAME)
	private String mUploadFileName;

    /**
     * Device path of the file before upload; deleteOriginalFile removes that file only when the
     * path lies under the app cache directory.
     */
    @SerializedName(value = UPLOAD_LOCAL_FILE_PATH)
    @DatabaseField(columnName = UPLOAD_LOCAL_FILE_PATH)
    private String mUploadLocalFilePath;
	
	@SerializedName(value = UPLOAD_FILE_TYPE)
	@DatabaseField(columnName = UPLOAD_FILE_TYPE)
	private String mUploadFileType;

	/**
	 * Timestamps are kept as the raw strings received or set, with no parsing or format check
	 * here.
	 */
	@SerializedName(value = CREATED_AT)
	@DatabaseField(columnName = CREATED_AT)
	private String mCreatedAt;
	
	@SerializedName(value = UPDATED_AT)
	@DatabaseField(columnName = UPDATED_AT)
	private String mUpdatedAt;
	
	/**
	 * Builds an unsaved record for a person, reached through create(long): the base receives
	 * INVALID_LOCAL_ID (0), so the server id and version stay null and only the person link is
	 * filled in.
	 */
	private Upload(long personLocalId) {
		super(INVALID_LOCAL_ID);
		mPersonLocalId = personLocalId;
	}

	/**
	 * Leaves every base field at its invalid or false default; ORMLite needs a no-argument
	 * constructor like this to build the rows it reads.
	 */
	public Upload() {
	}

	/**
	 * Wraps a record known only by its server id; the local id stays at 0.
	 */
	public Upload(String id) {
		super(id);
	}

    /**
     * Reads this class's fields in exactly the order writeToParcel writes them, after the base
     * class has read its own; each boolean comes back from a single byte, where any non-zero value
     * means true. Changing one side without the other misaligns every later field.
     */
    protected Upload(Parcel in) {
        super(in);
        mPersonLocalId = in.readLong();
        mAuthorId = in.readString();
        mPersonId = in.readString();
        mBody = in.readString();
        mIsLocked = in.readByte() != 0;
        mIsAuthoredBySystem = in.readByte() != 0;
        mUpdateAuthorId = in.readString();
        mUploadFileName = in.readString();
        mUploadLocalFilePath = in.readString();
        mUploadFileType = in.readString();
        mCreatedAt = in.readString();
        mUpdatedAt = in.readString();
    }

	public static Upload create(final long personLocalId) {
		return new Upload(personLocalId);
	}

	public static Upload create(final String id) {
		return new Upload(id);
	}

	/**
	 * Produces the request body with the models serializer; the JSON keys of annotated fields are
	 * the same constants used as column names.
	 */
	public String serializeForPost(){
		return GsonFactory.getModelsFactorySerializer().toJson(this);
	}
	

	/**
	 * @return the mPersonId
	 */
	public String getPersonId() {
		return mPersonId;
	}

	/**
	 * @param personId the mPersonId to set
	 */
	public void setPersonId(final String personId) {
		mPersonId = personId;
	}

	/**
	 * Called by the base setParent whenever a non-null parent is given, so attaching a parent
	 * reference overwrites the person local id with the reference's id.
	 */
	@Override
	public void setParentLocalId(Reference reference){
        mPersonLocalId = reference.getId();
    }
	
	/**
	 * @return the mPersonLocalId
	 */
	public long getPersonLocalId() {
		return mPersonLocalId;
	}

	/**
	 * @param personLocalId the mPersonLocalId to set
	 */
	public void setPersonLocalId(final long personLocalId) {
		mPersonLocalId = personLocalId;
	}

	/**
	 * @return the mBody
	 */
	public String getBody() {
		return mBody;
	}

	/**
	 * @param body the mBody to set
	 */
	public void setBody(final String body) {
		mBody = body;
	}

	/**
	 * @return the mCreatedAt
	 */
	public String getCreatedAt() {
		return mCreatedAt;
	}

	/**
	 * @param createdAt the mCreatedAt to set
	 */
	public void setCreatedAt(final String createdAt) {
		mCreatedAt = createdAt;
	}

	/**
	 * @return the mUpdatedAt
	 */
	public String getUpdatedAt() {
		return mUpdatedAt;
	}

	/**
	 * @param updatedAt the mUpdatedAt to set
	 */
	public void setUpdatedAt(final String updatedAt) {
		mUpdatedAt = updatedAt;
	}

	/**
	 * @return the mIsAuthoredBySystem
	 */
	public boolean isAuthoredBySystem() {
		return mIsAuthoredBySystem;
	}

	/**
	 * @param isAuthoredBySystem the mIsAuthoredBySystem to set
	 */
	public void setIsAuthoredBySystem(final boolean isAuthoredBySystem) {
		mIsAuthoredBySystem = isAuthoredBySystem;
	}

	/**
	 * @return the mIsLocked
	 */
	public boolean isLocked() {
		return mIsLocked;
	}

	/**
	 * @param isLocked the mIsLocked to set
	 */
	public void setIsLocked(final boolean isLocked) {
		mIsLocked = isLocked;
	}

	/**
	 * @return the mUpdateAuthorId
	 */
	public String getUpdateAuthorId() {
		return mUpdateAuthorId;
	}

	/**
	 * @param updateAuthorId the mUpdateAuthorId to set
	 */
	public void setUpdateAuthorId(final String updateAuthorId) {
		mUpdateAuthorId = updateAuthorId;
	}

	public String getAuthorId() {
		return mAuthorId;
	}

	public void setAuthorId(String mAuthorId) {
		this.mAuthorId = mAuthorId;
	}

	/**
	 * @return the mUploadFileName
	 */
	public String getUploadFileName() {
		return mUploadFileName;
	}

	/**
	 * @param uploadFileName the mUploadFileName to set
	 */
	public void setUploadFileName(final String uploadFileName) {
		mUploadFileName = uploadFileName;
	}

    /**
     * @return the mUploadLocalFilePath
     */
    public String getUploadLocalFilePath() {
        return mUploadLocalFilePath;
    }

    /**
     * @param uploadLocalFilePath the uploadLocalFilePath to set
     */
    public void setUploadLocalFilePath(final String uploadLocalFilePath) {
        mUploadLocalFilePath = uploadLocalFilePath;
    }

	/**
	 * @return the mUploadFileType
	 */
	public String getUploadFileType() {
		return mUploadFileType;
	}

	/**
	 * @param uploadFileType the mUploadFileType to set
	 */
	public void setUploadFileType(final String uploadFileType) {
		mUploadFileType = uploadFileType;
	}

    /**
     * Returns true when there is nothing to remove, and false only when an existing file in the
     * cache could not be deleted. Files outside the cache are never touched: with a cache dir of
     * /x/cache, the path /x/cache/a.jpg is deleted, while /y/a.jpg is left in place and the method
     * returns true. A missing file also leaves the result true.
     */
    public boolean deleteOriginalFile(final Context context){
        boolean deleted = true;
        if(!TextUtils.isEmpty(mUploadLocalFilePath)){
            String tempStoragePath = context.getCacheDir().getPath();
            String filePath = mUploadLocalFilePath;
            if(filePath.startsWith(tempStoragePath)){
                File originFile = new File(filePath);
                if(originFile.exists()){
                    deleted = originFile.delete();
                }
            }
        }
        return deleted;
    }

	/**
	 * Lists only this class's fields, not the base class state, and ends with a newline.
	 */
	@Override
	public String toString() {
		return "Upload [mPersonLocalId=" + mPersonLocalId + ", mAuthorId="
				+ mAuthorId + ", mPersonId=" + mPersonId + ", mBody=" + mBody
				+ ", mIsLocked=" + mIsLocked + ", mIsAuthoredBySystem="
				+ mIsAuthoredBySystem + ", mUpdateAuthorId="
				+ mUpdateAuthorId + ", mUploadFileName=" + mUploadFileName
                + ", mUploadLocalFilePath=" + mUploadLocalFilePath
				+ ", mUploadFileType=" + mUploadFileType + ", mCreatedAt="
				+ mCreatedAt + ", mUpdatedAt=" + mUpdatedAt + "]\n";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the base fields first, then this class's fields in the order the Parcel constructor
	 * reads them; each boolean goes out as a 1 or 0 byte.
	 */
	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(mPersonLocalId);
        dest.writeString(mAuthorId);
        dest.writeString(mPersonId);
        dest.writeString(mBody);
        dest.writeByte((byte) (mIsLocked ? 1 : 0));
        dest.writeByte((byte) (mIsAuthoredBySystem ? 1 : 0));
        dest.writeString(mUpdateAuthorId);
        dest.writeString(mUploadFileName);
        dest.writeString(mUploadLocalFilePath);
        dest.writeString(mUploadFileType);
        dest.writeString(mCreatedAt);
        dest.writeString(mUpdatedAt);
    }

    /**
     * Lets the platform and the base deepClone rebuild an Upload from a parcel; createFromParcel
     * always goes through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<Upload> CREATOR = new Parcelable.Creator<Upload>() {
        public Upload createFromParcel(final Parcel in) {
            return new Upload(in);
        }

        public Upload[] newArray(final int size) {
            return new Upload[size];
        }
    };
}
