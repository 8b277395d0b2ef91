/*
 * Holds one note about a person in three forms: a row of the notes table, JSON built through Gson
 * for posting, and a Parcel for passing between Android components. The title is not kept on its
 * own. Each setBody and getTitle call rebuilds it from the first line of the body, so a title
 * loaded from the database or JSON is replaced when it is read. The note is linked to its person
 * by a local row id, set at creation or later through setParentLocalId, and by a remote id through
 * setPersonId. The last-change text prefers the update date and falls back to the creation date.
 */
package com.evvinex.caredroid.careapp.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.NoteDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.ui.utils.Formatter;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * This object represent note data in local database
 */
@SuppressWarnings("unused")
@DatabaseTable(tableName = "notes", daoClass = NoteDao.class)
public class Note extends BaseCachedModel implements Parcelable {
	// ////////////////////////////////////////////////
	// Constants
	// ////////////////////////////////////////////////

    public static final int TITLE_MAX_LENGTH = 255;

    /**
     * Rebuilds notes from a Parcel through the protected constructor, which must read fields in
     * exactly the order writeToParcel writes them.
     */
    public static final Creator<Note> CREATOR = new Creator<Note>() {
        @Override
        public Note createFromParcel(Parcel source) {
            return new Note(source);
        }

        @Override
        public Note[] newArray(int size) {
            return new Note[size];
        }
    };

	/**
	 * Each persisted field below uses one of these constants for its column name, and most also
	 * use it as their SerializedName key.
	 */
	public static final String IS_LOCKED = "locked";

	public static final String IS_AUTHORED_BY_SYSTEM = "is_authored_by_system";

	public static final String ACCESS_LIST = "access_list";

	public static final String PERSON_LOCAL_ID = "person_local_id";

	public static final String AUTHOR_ID = "author_id";

	public static final String PERSON_ID = "person_id";

	public static final String BODY = "body";

	public static final String TITLE = "title";

	public static final String CREATED_AT = "created_at";

	public static final String UPDATED_AT = "updated_at";

	public static final String UPDATE_AUTHOR_ID = "update_author_id";

	public static final String NOTE_ROOT = "note";

	// ////////////////////////////////////////////////
	// Members
	// ////////////////////////////////////////////////

	@DatabaseField(columnName = PERSON_LOCAL_ID)
	private long mPersonLocalId;

	@SerializedName(AUTHOR_ID)
	@DatabaseField(columnName = AUTHOR_ID)
	private String mAuthorId;

	@SerializedName(ACCESS_LIST)
	@DatabaseField(columnName = ACCESS_LIST)
	private AccessList mAccessList;

	@SerializedName(PERSON_ID)
	@DatabaseField(columnName = PERSON_ID)
	private String mPersonId;

	@SerializedName(BODY)
	@DatabaseField(columnName = BODY)
	private String mBody;

	@SerializedName(TITLE)
	@DatabaseField(columnName = TITLE)
	private String mTitle;

	@SerializedName(IS_LOCKED)
	@DatabaseField(columnName = IS_LOCKED)
	private boolean mIsLocked;

	@SerializedName(IS_AUTHORED_BY_SYSTEM)
	@DatabaseField(columnName = IS_AUTHORED_BY_SYSTEM)
	private boolean mIsAuthoredBySystem;

	@SerializedName(UPDATE_AUTHOR_ID)
	@DatabaseField(columnName = UPDATE_AUTHOR_ID)
	private String mUpdateAuthorId;

	@SerializedName(CREATED_AT)
	@DatabaseField(columnName = CREATED_AT)
	private String mCreatedAt;

	@SerializedName(UPDATED_AT)
	@DatabaseField(columnName = UPDATED_AT)
	private String mUpdatedAt;

	// ////////////////////////////////////////////////
	// Constructors
	// ////////////////////////////////////////////////

	private Note(long localPersonId) {
		// Calls the base constructor with 0L and then links the note to its person's local row id;
		// create(long) is the only caller of this constructor.
		super(0L);
		mPersonLocalId = localPersonId;
	}

	/**
	 * Default constructor
	 */
	public Note() {
		super();
	}

	/**
	 * Default constructor with local identifier
	 */
	public Note(String localId) {
		super(localId);
	}

	protected Note(Parcel in) {
        // The superclass reads its own fields first, and the reads below then follow writeToParcel
        // field by field. Any reordered or added field must change both methods together, or every
        // value after it shifts.
        super(in);
        mPersonLocalId = in.readLong();
        mAuthorId = in.readString();
        mAccessList = in.readParcelable(AccessList.class.getClassLoader());
        mPersonId = in.readString();
        mBody = in.readString();
        mTitle = in.readString();
        // Each boolean travels as a single byte, where a non-zero byte means true, matching the 1
        // or 0 written by writeToParcel.
        mIsLocked = in.readByte() != 0;
        mIsAuthoredBySystem = in.readByte() != 0;
        mUpdateAuthorId = in.readString();
        mCreatedAt = in.readString();
        mUpdatedAt = in.readString();
    }

	// ///////////////////////////////////////////////////////////////////////////////////////
	// Public API
	// ///////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Helper method to create local note from additional values
	 */
	public static Note create(long localPersonId) {
		return new Note(localPersonId);
	}

	/**
	 * Helper method to create local note from additional values
	 */
	public static Note create(String localId) {
		return new Note(localId);
	}

	/**
	 * Helper method to serialize note for post api
	 */
	public String serializeForPost() {
		// Uses the models serializer from GsonFactory, not a cache factory, so which fields appear
		// and how they are named follow that serializer's settings.
		return GsonFactory.getModelsFactorySerializer().toJson(this);
	}

    // ///////////////////////////////////////////////////////////////////////////////////////
    // Getters / Setters
    // ///////////////////////////////////////////////////////////////////////////////////////

    public String getPersonId() {
        return mPersonId;
    }

    public void setPersonId(String personId) {
        this.mPersonId = personId;
    }

    public long getPersonLocalId() {
        return mPersonLocalId;
    }

    public void setPersonLocalId(long personLocalId) {
        mPersonLocalId = personLocalId;
    }

    public String getTitle() {
        // Rebuilds mTitle from the current body before returning it. The result is therefore
        // always the truncated first line of the body, or null when the body is null or empty,
        // whatever title was stored before.
        extractTitleFromBody();

        return mTitle;
    }

    public String getBody() {
        return mBody;
    }

    public void setBody(String body) {
        mBody = body;

        // Keeps the title in step with the new body; a null or empty body clears the title to
        // null.
        extractTitleFromBody();
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public void setCreatedAt(String createdAt) {
        this.mCreatedAt = createdAt;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.mUpdatedAt = updatedAt;
    }

    public boolean isAuthoredBySystem() {
        return mIsAuthoredBySystem;
    }

    public void setIsAuthoredBySystem(boolean isAuthoredBySystem) {
        this.mIsAuthoredBySystem = isAuthoredBySystem;
    }

    public boolean isLocked() {
        return mIsLocked;
    }

    public void setIsLocked(boolean isLocked) {
        this.mIsLocked = isLocked;
    }

    public String getUpdateAuthorId() {
        return mUpdateAuthorId;
    }

    public void setUpdateAuthorId(String updateAuthorId) {
        this.mUpdateAuthorId = updateAuthorId;
    }

    public String getAuthorId() {
        return mAuthorId;
    }

    public void setAuthorId(String authorId) {
        this.mAuthorId = authorId;
    }

    @Override
    public String toString() {
		return "Note [mPersonLocalId=" + mPersonLocalId + ", mAuthorId=" + mAuthorId + ", mPersonId=" + mPersonId + ", mBody=" + mBody + ", mTitle=" + mTitle + ", mIsLocked="
				+ mIsLocked + ", mIsAuthoredBySystem=" + mIsAuthoredBySystem + ", mUpdateAuthorId=" + mUpdateAuthorId + ", mCreatedAt=" + mCreatedAt + ", mUpdatedAt=" + mUpdatedAt
				+ "]\n";
	}

    @Override
    public void setParentLocalId(Reference parentReference) {
        // Only the id of the reference is used, and it is stored as the person's local row id.
        mPersonLocalId = parentReference.getId();
    }

	///////////////////////////////////////////////////////////////////////////////////////////
	// Private API
	///////////////////////////////////////////////////////////////////////////////////////////

    /**
     *  Falls back to the creation date when no update date is set
     */
    private String formattedLastUpdatedAt() {
        String date = TextUtils.isEmpty(mUpdatedAt) ? mCreatedAt : mUpdatedAt;

        return Formatter.CZFormatter.getInstance().formatMedDate(date);
    }

    public String lastUpdatedAtPhrase(Context context) {
        // Fills the placeholder of the module_note_list_updated_at string resource with the date
        // chosen by formattedLastUpdatedAt and formatted through formatMedDate.
        return context.getString(R.string.module_note_list_updated_at, formattedLastUpdatedAt());
    }

    private void extractTitleFromBody() {
        // Resetting first means an empty body leaves the title null instead of keeping a stale
        // value.
        mTitle = null;

        String body = getBody();
        if (!TextUtils.isEmpty(body)) {
            // Only the text before the first newline counts: a body of "Shopping\nmilk" gives the
            // title "Shopping". Because split drops trailing empty strings, a body of just "\n"
            // yields an empty array and the title stays null, while "\nabc" yields an empty first
            // element and an empty title.
            String[] array = body.split("\n");
            if (array != null && array.length > 0) {
                String value = array[0];
                // Caps the title at TITLE_MAX_LENGTH, which is 255 characters. A 300-character
                // first line keeps characters 0 to 254, and a shorter line is kept whole.
                mTitle = value.substring(0, Math.min(value.length(), TITLE_MAX_LENGTH));
            }
        }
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
        // Base fields are written first, matching super(in) in the Parcel constructor, and the
        // order below is also the read order.
        super.writeToParcel(dest, flags);
        dest.writeLong(mPersonLocalId);
        dest.writeString(mAuthorId);
        // writeParcelable records the AccessList class name, so the reader must pass a class
        // loader that can find AccessList, as the Parcel constructor does.
        dest.writeParcelable(mAccessList, flags);
        dest.writeString(mPersonId);
        dest.writeString(mBody);
        dest.writeString(mTitle);
        dest.writeByte((byte) (mIsLocked ? 1 : 0));
        dest.writeByte((byte) (mIsAuthoredBySystem ? 1 : 0));
        dest.writeString(mUpdateAuthorId);
        dest.writeString(mCreatedAt);
        dest.writeString(mUpdatedAt);
    }
}
