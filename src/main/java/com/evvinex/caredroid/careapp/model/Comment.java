/*
 * Models one comment on a journal entry, with its author id, body, creation time string and a
 * deletable flag, stored by ORMLite in the comments table, converted to and from JSON with Gson,
 * and passed between Android components as a Parcelable. In code, its link to the local journal
 * row is set by create(long) or setParentLocalId. The Parcel constructor and writeToParcel must
 * keep the same field order.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.CommentDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = Comment.TABLE, daoClass = CommentDao.class)
public class Comment extends BaseCachedModel implements Parcelable {

	// DTO Properties
	public final static String    TABLE      = "comments";
	public final static String    AUTHOR_ID     = "author_id";
	public final static String    JOURNAL_LOCAL_ID = "journal_entry_local_id";
	public final static String    JOURNAL_ID = "journal_entry_id";
	public final static String    BODY          = "body";
	public final static String    CREATED_AT    = "created_at";
	public final static String    DELETABLE     = "deletable";

    /**
     * Foreign key to journals(_id) with cascades, so removing or renumbering a journal row removes
     * or renumbers its comments' rows; it has no SerializedName.
     */
    @DatabaseField(columnDefinition = "long references journals(_id) on delete cascade on update cascade", columnName = JOURNAL_LOCAL_ID)
    private long                    mJournalLocalId;

    @SerializedName(value = JOURNAL_ID)
    @DatabaseField(columnName = JOURNAL_ID)
    private String                  mJournalId;

	@SerializedName(value = AUTHOR_ID)
	@DatabaseField(columnName = AUTHOR_ID)
	private String                  mAuthorId;

	@SerializedName(value = BODY)
	@DatabaseField(columnName = BODY)
	private String                  mBody;

	/**
	 * Creation time is kept as the raw string and not parsed here.
	 */
	@SerializedName(value = CREATED_AT)
	@DatabaseField(columnName = CREATED_AT)
	private String                  mCreatedAt;

    @SerializedName(value = DELETABLE)
    @DatabaseField(columnName = DELETABLE)
    private boolean                 mDeletable;

    // ALT CONSTRUCTOR METHODS
    public static Comment create(long id) {
        return new Comment(id);
    }

	public static Comment deserialize(String serializedPerson) {
		return GsonFactory.getCacheFactory().fromJson(serializedPerson, Comment.class);
	}

	public Comment() {
		super();
	}

	/**
	 * The id goes to the base class constructor.
	 */
	public Comment(String id) {
		super(id);
	}

    private Comment(long id) {
        mJournalLocalId = id;
    }
	// PARCELABLE CREATOR IMPLEMENTATION
	protected Comment(Parcel in) {
		super(in);
        mJournalLocalId = in.readLong();
        mJournalId = in.readString();
		mAuthorId = in.readString();
		mBody = in.readString();
		mCreatedAt = in.readString();
		mDeletable = in.readByte() != 0;
	}

	/**
	 * Android finds this public static field by the name CREATOR when unparceling comments.
	 */
	public static final Parcelable.Creator<Comment> CREATOR = new CommentCreator();

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Base fields first, matching super(in) in the Parcel constructor.
		super.writeToParcel(out, flags);
        out.writeLong(mJournalLocalId);
        out.writeString(mJournalId);
		out.writeString(mAuthorId);
		out.writeString(mBody);
		out.writeString(mCreatedAt);
		out.writeByte((byte) (mDeletable ? 1 : 0));
	}

	public String serialize() {
		return GsonFactory.getCacheFactory().toJson(this, Comment.class);
	}

	public String serializeForPost() {
		return GsonFactory.getModelsFactorySerializer().toJson(this);
	}

    public long getJournalLocalId() {
        return mJournalLocalId;
    }

	public String getAuthorId() {
		return mAuthorId;
	}

	public void setAuthorId(String authorId) {
		mAuthorId = authorId;
	}

    /**
     * No setter exists for this value, so it is filled only by reflection-based loading or by the
     * Parcel constructor.
     */
    public String getJournalEntryId() {
        return mJournalId;
    }

	public String getBody() {
		return mBody;
	}

	public void setBody(String body) {
		mBody = body;
	}

	public String getCreatedAt() {
		return mCreatedAt;
	}

	public void setCreatedAt(String createdAt) {
		mCreatedAt = createdAt;
	}

	public boolean isDeletable() {
		return mDeletable;
	}

	public void setDeletable(boolean deletable) {
		mDeletable = deletable;
	}

	@Override
	public String toString() {
		// Prefixes the base class text and ends with a newline; mJournalLocalId is left out.
		return super.toString() + "Comment [mAuthorId=" + mAuthorId + ", mJournalId=" + mJournalId + ", mBody=" + mBody + ", mCreatedAt=" + mCreatedAt + ", mDeletable=" + mDeletable + "]\n";
	};

    @Override
    public void setParentLocalId(Reference parentRef) {
        // Copies the reference's id into the journal foreign key field; a null reference throws
        // NullPointerException.
        mJournalLocalId = parentRef.getId();
    }

}
