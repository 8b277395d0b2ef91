/*
 * Models one notification in three forms: a row of the notifications table, JSON for a local cache
 * through Gson, and a Parcel. A notification can be built empty, with a local id, or from nine
 * content values through create, which hands them to the full constructor. Neither the full
 * constructor nor create sets the notified and confirmed flags, so they start false. serialize and
 * deserialize use the same cache Gson factory, so a string written by one can be read back by the
 * other. The field order in writeToParcel and the Parcel constructor must stay identical.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.NotificationDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * This object represent notification data in local database
 */
@SuppressWarnings("unused")
@DatabaseTable(tableName = "notifications", daoClass = NotificationDao.class)
public class Notification extends BaseCachedModel implements Parcelable {

	// ////////////////////////////////////////////////
	// Constants
	// ////////////////////////////////////////////////

    public static final Creator<Notification> CREATOR = new Creator<Notification>() {
        // Unparcels through the protected constructor; newArray lets Android size typed arrays of
        // notifications.
        @Override
        public Notification createFromParcel(Parcel source) {
            return new Notification(source);
        }

        @Override
        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };

	/**
	 * Each constant names a database column, and for fields marked with SerializedName it is also
	 * the JSON key.
	 */
	public static final String AVATAR_PERSON_ID = "avatar_person_id";

	public static final String CREATED_AT = "created_at";

	public static final String ICON = "icon";

	public static final String HTML = "html";

	public static final String ITEM_PATH = "item_path";

	public static final String CONFIRMED = "confirmed";

	public static final String SEQ = "seq";

	public static final String NOTIFIED = "notified";

	public static final String LEVEL = "level";

	public static final String PUSH_HTML = "push_html";

	public static final String PUSH_TEXT = "push_text";
	
	// ////////////////////////////////////////////////
	// Members
	// ////////////////////////////////////////////////

	@SerializedName(AVATAR_PERSON_ID)
	@DatabaseField(columnName = AVATAR_PERSON_ID)
	private String mAvatarPersonId;

	@SerializedName(CREATED_AT)
	@DatabaseField(columnName = CREATED_AT)
	private String mCreatedAt;

	@SerializedName(HTML)
	@DatabaseField(columnName = HTML)
	private String mHtml;

	@SerializedName(ICON)
	@DatabaseField(columnName = ICON)
	private String mIcon;

	@SerializedName(ITEM_PATH)
	@DatabaseField(columnName = ITEM_PATH)
    private String mItemPath;

	@SerializedName(SEQ)
	@DatabaseField(columnName = SEQ)
    private String mSeq;

    /**
     * Stored as a database column but, unlike most fields, it has no SerializedName and no
     * constructor argument, so it starts false until setIsNotified or a parcel sets it.
     */
    @DatabaseField(columnName = NOTIFIED)
    private boolean mNotified;

    /**
     * Like mNotified, this is a database column with no SerializedName and no constructor
     * argument, so it starts false.
     */
    @DatabaseField(columnName = CONFIRMED)
    private boolean mConfirmed;

	/**
	 * Stored as a primitive int, so a notification built without a level, for example through the
	 * default constructor, holds 0.
	 */
	@SerializedName(LEVEL)
	@DatabaseField(columnName = LEVEL)
    private int mLevel;
	
	@SerializedName(PUSH_HTML)
	@DatabaseField(columnName = PUSH_HTML)
    private String mPushHtml;

	@SerializedName(PUSH_TEXT)
	@DatabaseField(columnName = PUSH_TEXT)
    private String mPushText;

	// ////////////////////////////////////////////////
	// Constructors
	// ////////////////////////////////////////////////

	public Notification(String avatarPersonId, String createdAt, String html, String icon, String itemPath, String seq, int level, String pushHtml, String pushText) {
        // The base no-argument constructor runs first. The notified and confirmed flags are not
        // among the nine parameters, so they keep their default of false.
        super();
        mAvatarPersonId = avatarPersonId;
        mCreatedAt = createdAt;
        mHtml = html;
        mIcon = icon;
        mItemPath = itemPath;
        mSeq = seq;
		mLevel = level;
		mPushHtml = pushHtml;
		mPushText = pushText;
	}

    /**
     * Default constructor
     */
    public Notification() {
        super();
    }

    /**
     * Default constructor with local identifier
     */
    public Notification(String localId) {
        super(localId);
    }

    protected Notification(Parcel in) {
        // Reads must mirror writeToParcel exactly: base fields first, then six strings, two flag
        // bytes, the int level and the two push strings.
        super(in);
        mAvatarPersonId = in.readString();
        mCreatedAt = in.readString();
        mHtml = in.readString();
        mIcon = in.readString();
        mItemPath = in.readString();
        mSeq = in.readString();
        // A non-zero byte means true, matching the 1 or 0 written by writeToParcel.
        mNotified = in.readByte() != 0;
        mConfirmed = in.readByte() != 0;
        mLevel = in.readInt();
        mPushHtml = in.readString();
        mPushText = in.readString();
    }

    // ///////////////////////////////////////////////////////////////////////////////////////
	// Public API
	// ///////////////////////////////////////////////////////////////////////////////////////

    /**
     * Helper method to create local notification from additional values
     */
    public static Notification create(String avatarPersonId, String createdAt, String html, String icon, String itemPath, String seq, int level, String pushHtml, String pushText) {
        // Arguments pass straight through in the same order. Every parameter except level is a
        // String, so swapping two of them still compiles and stores the values in the wrong
        // fields.
        return new Notification(avatarPersonId, createdAt, html, icon, itemPath, seq, level, pushHtml, pushText);
    }

    /**
     * Helper method to deserialize notification from cache
     */
    public static Notification deserialize(String serialized) {
        // Reads with the same cache Gson factory that serialize writes with, so a string produced
        // by serialize can be turned back into a Notification here.
        return GsonFactory.getCacheFactory().fromJson(serialized, Notification.class);
    }

    /**
     * Helper method to serialize notification for cache
     */
	public String serialize() {
		// Passing Notification.class tells Gson to serialize using this declared type.
		return GsonFactory.getCacheFactory().toJson(this, Notification.class);
	}

    // ///////////////////////////////////////////////////////////////////////////////////////
	// Getters / Setters
	// ///////////////////////////////////////////////////////////////////////////////////////

	public String getAvatarPersonId() {
		return mAvatarPersonId;
	}

    public void setAvatarPersonId(String avatarPersonId) {
        this.mAvatarPersonId = avatarPersonId;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public void setCreatedAt(String createdAt) {
        this.mCreatedAt = createdAt;
    }

    public String getHtml() {
        return mHtml;
    }

    public void setHtml(String html) {
        this.mHtml = html;
    }

    public String getIcon() {
        return mIcon;
    }

    public void setIcon(String icon) {
        this.mIcon = icon;
    }

    public String getItemPath() {
        return mItemPath;
    }

    public void setItemPath(String itemPath) {
        this.mItemPath = itemPath;
    }

    public String getSeq() {
        return mSeq;
    }

    public void setSeq(String seq) {
        this.mSeq = seq;
    }

    public boolean isNotified() {
        return mNotified;
    }

    public void setIsNotified(boolean notified) {
        this.mNotified = notified;
    }

    public boolean isConfirmed() {
        return mConfirmed;
    }

    public void setIsConfirmed(boolean isConfirmed) {
        this.mConfirmed = isConfirmed;
    }
    
    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        this.mLevel = level;
    }
    
    public String getPushHtml() {
        return mPushHtml;
    }

    public void setPushHtml(String pushHtml) {
        this.mPushHtml = pushHtml;
    }
    
    public String getPushText() {
        return mPushText;
    }

    public void setPushText(String pushText) {
        this.mPushText = pushText;
    }

    @Override
    public void setParentLocalId(Reference parentReference) {

    }

    @Override
    public String toString() {
        return "Notification{" +
                "mAvatarPersonId='" + mAvatarPersonId + '\'' +
                ", mCreatedAt='" + mCreatedAt + '\'' +
                ", mHtml='" + mHtml + '\'' +
                ", mIcon='" + mIcon + '\'' +
                ", mItemPath='" + mItemPath + '\'' +
                ", mSeq='" + mSeq + '\'' +
                ", mNotified=" + mNotified +
                ", mConfirmed=" + mConfirmed +
                ", mLevel=" + mLevel +
                ", mPushHtml='" + mPushHtml + '\'' +
                ", mPushText='" + mPushText + '\'' +
                '}';
    }


    // ///////////////////////////////////////////////////////////////////////////////////////
    // Parcelable
    // ///////////////////////////////////////////////////////////////////////////////////////

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass state goes first, matching super(in) in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(mAvatarPersonId);
        dest.writeString(mCreatedAt);
        dest.writeString(mHtml);
        dest.writeString(mIcon);
        dest.writeString(mItemPath);
        dest.writeString(mSeq);
        // Each flag takes one byte, 1 for true and 0 for false, read back in this same order.
        dest.writeByte((byte) (mNotified ? 1 : 0));
        dest.writeByte((byte) (mConfirmed ? 1 : 0));
        dest.writeInt(mLevel);
        dest.writeString(mPushHtml);
        dest.writeString(mPushText);
    }
}
