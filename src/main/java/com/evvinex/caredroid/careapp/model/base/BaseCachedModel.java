package com.evvinex.caredroid.careapp.model.base;

import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import com.evvinex.caredroid.careapp.utils.Reference;
import com.evvinex.caredroid.careapp.utils.StringExt;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

/**
 * Common cache state for synced models: local primary key, server id, version and the sync flags
 * (new, dirty, editing, deleted, draft, processing).
 */
public abstract class BaseCachedModel extends BaseModel implements Parcelable, BaseColumns, Cloneable {
	private static final String TAG = BaseCachedModel.class.getSimpleName();

	/**
	 * Null marks an object that has no server id yet.
	 */
	public static final String INVALID_SERVER_ID = null;
	/**
	 * Zero marks an object not yet stored locally; the database then generates the id.
	 */
	public static final long INVALID_LOCAL_ID = 0l;	
	public static final String NO_VERSION = null;
    public static final String SINGLETON_ID = "singleton";

    public static final String ID = "_id";
	public static final String SERVER_ID = "id";
    public static final String VERSION = "version";
	public static final String NEW = "is_new";
	public static final String DIRTY = "is_dirty";
	public static final String EDITING = "is_editing";
	public static final String DELETED = "is_deleted";
	public static final String DRAFT = "is_draft";
	public static final String DIRTY_FIELDS = "dirty_fields";
	public static final String REST_STATUS = "rest_status";
    public static final String REST_PROCESSING = "rest_processing";

    /**
     * Column names shared by every cached table, in the order they are declared here.
     */
    public static final String [] BASE_COLUMNS = { ID, SERVER_ID, VERSION, NEW, DIRTY, EDITING, DELETED, DRAFT, DIRTY_FIELDS, REST_STATUS, REST_PROCESSING };

	public static final boolean IS_NEW = true;
	public static final boolean IS_NOT_NEW = false;
	public static final boolean IS_DIRTY = true;
	public static final boolean IS_NOT_DIRTY = false;
	public static final boolean IS_EDITING = true;
	public static final boolean IS_NOT_EDITING = false;
	public static final boolean IS_DRAFT = true;
	public static final boolean IS_NOT_DRAFT = false;

    /**
	 * Local id, primary key of cached database
	 */
	@DatabaseField(columnName = ID, generatedId = true)
	protected Long mLocalId;

	/**
	 * Server id, id from the backend server
	 */
	@SerializedName(value = SERVER_ID)
	@DatabaseField(columnName = SERVER_ID)
	protected String mId;

    /**
     * Resource version, version from server.
     * For instance, to detect document version changes
     */
    @DatabaseField(columnName = VERSION, canBeNull = true)
    protected String mVersion;

	/**
	 * Is = true - if object will available on server 
	 * Is = false - if object not available yet on server
	 */
	@DatabaseField(columnName = NEW, canBeNull = false, defaultValue = "0")
	protected boolean mIsNew;

	/**
	 * Is = true - if object should be refreshed
	 * Is = false - if object is fine regarding the one in the server db
	 */
	@DatabaseField(columnName = DIRTY, canBeNull = false, defaultValue = "0")
	protected boolean mIsDirty;

	/**
	 * To detect if object is editing or not by the user
	 * Also act as a lock
	 * Is = true - if object is currently under modification 
	 * Is = false - if object is not in any edition state 
	 */
	@DatabaseField(columnName = EDITING, canBeNull = false, defaultValue = "0")
	protected boolean mIsEditing;

	/**
	 * Soft delete the object
	 * Is = true - if object has been deleted 
	 * Is = false - if object should not be removed 
	 */
	@DatabaseField(columnName = DELETED, canBeNull = false, defaultValue = "0")
	protected boolean mIsDeleted;
	
	/*
	 *  Is = true - if object was not saved to the server
	 *  Is = false - if object has been sent to the backend
	 */
	@DatabaseField(columnName = DRAFT, canBeNull = false, defaultValue = "0")
	protected boolean mIsDraft;
	
	/*
	 *  Dirty fields, fields that have been modified locally
	 */
	@DatabaseField(columnName = DIRTY_FIELDS, canBeNull = true)
	protected DirtyFields mDirtyFields;
	
	/*
	 *  Last Rest operation status
	 */
	@DatabaseField(columnName = REST_STATUS, canBeNull = true)
	protected RestStatus mRestStatus;
    /*
	 *  Is processing rest
	 */
    @DatabaseField(columnName = REST_PROCESSING, canBeNull = false, defaultValue = "0")
    protected boolean mIsProcessing;

    /**
     * Subclasses map the parent reference onto their own foreign-key field.
     */
    public abstract void setParentLocalId(Reference reference);

    /*
     *  Reference to its parent
     */
    protected Reference mParent;

    /**
     * A null parent is stored but leaves the subclass parent id untouched.
     */
    public void setParent(Reference parent){
        mParent = parent;
        if(mParent != null) {
            setParentLocalId(mParent);
        }
    }

    protected BaseCachedModel() {
		this(INVALID_LOCAL_ID, INVALID_SERVER_ID, IS_NOT_NEW, IS_NOT_DIRTY, IS_NOT_DRAFT, IS_NOT_EDITING, NO_VERSION);
	}

	protected BaseCachedModel(final String id) {
		this(INVALID_LOCAL_ID, id, IS_NOT_NEW, IS_NOT_DIRTY, IS_NOT_DRAFT, IS_NOT_EDITING, NO_VERSION);
	}
	
	protected BaseCachedModel(final long localId) {
		this(localId, INVALID_SERVER_ID, IS_NOT_NEW, IS_NOT_DIRTY, IS_NOT_DRAFT, IS_NOT_EDITING, NO_VERSION);
	}

	/**
	 * mIsDeleted and mIsProcessing are not parameters and keep their Java default false.
	 */
	protected BaseCachedModel(final Long localId, final String serverId, final boolean isNew, final boolean isDirty, 
			final boolean isDraft, final boolean isEditing, final String version) {
		super();
		mId = serverId;
		mLocalId = localId;
		mIsNew = isNew;
		mIsDirty = isDirty;
		mIsDraft = isDraft;
		mIsEditing = isEditing;
		mVersion = version;
	}

    // To build model from parcel
    protected BaseCachedModel(Parcel in) {
        super();
        // Reads a primitive long; writeToParcel unboxes mLocalId, which fails if it is null.
        mLocalId = in.readLong();
        mId = in.readString();
        mVersion = in.readString();
        mIsNew = in.readByte() != 0;
        mIsDirty = in.readByte() != 0;
        mIsEditing = in.readByte() != 0;
        mIsDeleted = in.readByte() != 0;
        mIsDraft = in.readByte() != 0;
        mDirtyFields = in.readParcelable(DirtyFields.class.getClassLoader());
        mRestStatus = in.readParcelable(RestStatus.class.getClassLoader());
        mIsProcessing = in.readByte() != 0;
        mParent = in.readParcelable(Reference.class.getClassLoader());
    }

    /**
	 * @return the mId
	 */
	public String getId() {
		return mId;
	}

	/**
	 * @param serverId the mId to set
	 */
	public void setId(final String serverId) {
		mId = serverId;
	}

	/**
	 * @return the mLocalId
	 */
	public long getLocalId() {
		// Unboxes mLocalId, so calling this while the id is null throws NullPointerException.
		return mLocalId;
	}

	/**
	 * @param localId the mLocalId to set
	 */
	public void setLocalId(final long localId) {
		mLocalId = localId;
	}

	/**
	 * @return the mIsNew
	 */
	public boolean isNew() {
		return mIsNew;
	}

	/**
	 * @param isNew the mIsNew to set
	 */
	public void setIsNew(final boolean isNew) {
		mIsNew = isNew;
	}

	/**
	 * @return the mIsDirty
	 */
	public boolean isDirty() {
		return mIsDirty;
	}

	/**
	 * @param isDirty the mIsDirty to set
	 */
	public void setIsDirty(final boolean isDirty) {
		mIsDirty = isDirty;
	}

	/**
	 * @return the mVersion
	 */
	public String getVersion() {
		return mVersion;
	}

	/**
	 * @param version the mVersion to set
	 */
	public void setVersion(final String version) {
		mVersion = version;
	}

    /**
     * @param version the mVersion to set as normalized version
     */
    public void setContentVersion(final String version){
        // Stores the normalized form, unlike setVersion which stores the value as given.
        mVersion = StringExt.md5(version);
    }

	/**
	 * @return the mIsDeleted
	 */
	public boolean isDeleted() {
		return mIsDeleted;
	}

	/**
	 * @param isDeleted the mIsDeleted to set
	 */
	public void setIsDeleted(final boolean isDeleted) {
		mIsDeleted = isDeleted;
	}

	/**
	 * @return the mIsDraft
	 */
	public boolean isDraft() {
		return mIsDraft;
	}

	/**
	 * @param isDraft the mIsDraft to set
	 */
	public void setIsDraft(final boolean isDraft) {
		mIsDraft = isDraft;
	}

	/**
	 * @return the mIsEditing
	 */
	public boolean isEditing() {
		return mIsEditing;
	}

	/**
	 * @param isEditing the mIsEditing to set
	 */
	public void setIsEditing(final boolean isEditing) {
		mIsEditing = isEditing;
	}

	public DirtyFields getDirtyFields() {
		return mDirtyFields;
	}

	public void setDirtyFields(final DirtyFields dirtyFields) {
		mDirtyFields = dirtyFields;
	}

	public RestStatus getRestStatus() {
		return mRestStatus;
	}

	public void setRestStatus(final RestStatus restStatus) {
		mRestStatus = restStatus;
	}

	public boolean isProcessing(){
        return mIsProcessing;
    }

    /**
     * Copies through a Parcel so every parceled field, including nested DirtyFields, RestStatus
     * and parent, is duplicated; fields not written to the parcel are lost. The subclass must
     * supply a CREATOR, and T is an unchecked cast from the caller's target type.
     */
    public <T extends BaseCachedModel> T deepClone(){
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(this, 0);
        // Rewinds to the start so the read sees what was just written.
        parcel.setDataPosition(0);
        T clone = parcel.readParcelable(getClass().getClassLoader());
        parcel.recycle();
        return clone;
    }

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Shallow copy: nested objects such as mDirtyFields are shared with the original.
		return super.clone();
	}

	@Override
	public String toString() {
		return "BaseCachedModel{" +
				"mLocalId=" + mLocalId +
				", mId='" + mId + '\'' +
				", mVersion='" + mVersion + '\'' +
				", mIsNew=" + mIsNew +
				", mIsDirty=" + mIsDirty +
				", mIsEditing=" + mIsEditing +
				", mIsDeleted=" + mIsDeleted +
				", mIsDraft=" + mIsDraft +
				", mDirtyFields=" + mDirtyFields +
				", mRestStatus=" + mRestStatus +
                ", mIsProcessing=" + mIsProcessing +
				"}\n";
	}

    @Override
	public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeLong(mLocalId);
        dest.writeString(mId);
        dest.writeString(mVersion);
        dest.writeByte((byte) (mIsNew ? 1 : 0));
        dest.writeByte((byte) (mIsDirty ? 1 : 0));
        dest.writeByte((byte) (mIsEditing ? 1 : 0));
        dest.writeByte((byte) (mIsDeleted ? 1 : 0));
        dest.writeByte((byte) (mIsDraft ? 1 : 0));
        dest.writeParcelable(mDirtyFields, flags);
        dest.writeParcelable(mRestStatus, flags);
        dest.writeByte((byte) (mIsProcessing ? 1 : 0));
        // The parent reference is parceled last, so subclass fields come after it.
        dest.writeParcelable(mParent, flags);
    }
}
