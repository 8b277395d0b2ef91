package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.TodoDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(daoClass = TodoDao.class, tableName = "todos")
public class Todo extends BaseCachedModel implements Parcelable
{
    // ------------------------------------>> CONSTANTS

    public static final String DEFAULT_INDEX_STR = "-1";
    /**
     * Parsed from DEFAULT_INDEX_STR so the Java default (-1) and the column default text ("-1")
     * cannot drift apart; the annotation needs the string form because annotation values must be
     * compile-time constants, which a parseInt result is not.
     */
    public static final int    DEFAULT_USER_INDEX = Integer.parseInt(DEFAULT_INDEX_STR);

    public static final String TODO_ROOT = "todo";

    public static final String CREATED_AT = "created_at";
    public static final String UPDATED_AT = "updated_at";
    public static final String COMPLETED_BY_PERSON_ID = "completed_by_person_id";
    public static final String RESPONSIBLE_PERSON_ID = "responsible_person_id";
    public static final String UPDATE_AUTHOR_ID = "update_author_id";
    public static final String COMPLETED_AT = "completed_at";
    public static final String IS_AUTHORED_BY_SYSTEM = "is_authored_by_system";
    public static final String IS_COMPLETED = "completed";
    public static final String IS_NEEDS_VOLUNTEER = "needs_volunteer";
    public static final String IS_ASSIGNMENT_REQUIRED = "assignment_required";
    public static final String SORT_INDEX = "sort_index";
    public static final String PERSON_LOCAL_ID = "person_local_id";
    public static final String DESCRIPTION = "description";
    public static final String PERSON_ID = "person_id";
    public static final String AUTHOR_ID = "author_id";

	// ------------------------------------>> INSTANCE

    @DatabaseField(columnName = SORT_INDEX, defaultValue = DEFAULT_INDEX_STR)
    private long mSortIndex;

    @DatabaseField(columnName = PERSON_LOCAL_ID,
                   columnDefinition = "long references persons(_id) on delete cascade on update cascade")
    private long mPersonLocalId;

    @SerializedName(AUTHOR_ID) @DatabaseField(columnName = AUTHOR_ID)
    private String mAuthorId;

    @SerializedName(PERSON_ID) @DatabaseField(columnName = PERSON_ID)
    private String mPersonId;

    @SerializedName(COMPLETED_BY_PERSON_ID) @DatabaseField(columnName = COMPLETED_BY_PERSON_ID)
    private String mCompletedByPersonId;

    @SerializedName(RESPONSIBLE_PERSON_ID) @DatabaseField(columnName = RESPONSIBLE_PERSON_ID)
    private String mResponsiblePersonId;

    @SerializedName(UPDATE_AUTHOR_ID) @DatabaseField(columnName = UPDATE_AUTHOR_ID)
    private String mUpdateAuthorId;

    @SerializedName(DESCRIPTION) @DatabaseField(columnName = DESCRIPTION)
    private String mDescription;

    @SerializedName(COMPLETED_AT) @DatabaseField(columnName = COMPLETED_AT)
    private String mCompletedAt;

    @SerializedName(IS_AUTHORED_BY_SYSTEM) @DatabaseField(columnName = IS_AUTHORED_BY_SYSTEM)
    private boolean mIsAuthoredBySystem;

    @SerializedName(UPDATED_AT) @DatabaseField(columnName = UPDATED_AT)
    private String mUpdatedAt;

    @SerializedName(CREATED_AT) @DatabaseField(columnName = CREATED_AT)
    private String mCreatedAt;

    @SerializedName(IS_COMPLETED) @DatabaseField(columnName = IS_COMPLETED)
    private boolean mCompleted;

    @SerializedName(IS_NEEDS_VOLUNTEER) @DatabaseField(columnName = IS_NEEDS_VOLUNTEER)
    private boolean mIsNeedsVolunteer;

    @SerializedName(IS_ASSIGNMENT_REQUIRED) @DatabaseField(columnName = IS_ASSIGNMENT_REQUIRED)
    private boolean mIsAssignmentRequired;

    // ------------------------------------>> CONSTRUCTORS

    protected Todo(long localId, String id)
    {
        // Passes 0 to the base class instead of an id, and stores the string as the person's id;
        // compare the String constructor, which hands its id to the base class instead.
        super(0L);
        mSortIndex = DEFAULT_USER_INDEX;

        mPersonId = id;
        mPersonLocalId = localId;
    }

    public Todo(String id)
    {
        // The id goes to the base class, unlike the (long, String) constructor, where the string
        // becomes mPersonId; the person fields stay null and 0 here.
        super(id);
        mSortIndex = DEFAULT_USER_INDEX;
    }

    public Todo()
    {
        // Still forces sort index -1; ORMLite needs a no-argument constructor to build objects
        // from rows.
        mSortIndex = DEFAULT_USER_INDEX;
    }

    private Todo(long id)
    {
        super(0L);
        mSortIndex = DEFAULT_USER_INDEX;

        mPersonLocalId = id;
    }

    // ------------------------------------>> STATICS

    public static Todo create(String id)
    {
        return new Todo(id);
    }

    public static Todo create(long localId)
    {
        return new Todo(localId);
    }

    public static Todo create(long localId, String id)
    {
        // Fills both person links at once: create(42L, "p1") sets mPersonLocalId to 42 and
        // mPersonId to "p1".
        return new Todo(localId, id);
    }

    // ------------------------------------>> ACCESSORS

    public static Todo deserialize(String json)
    {
        // Uses the same cache Gson factory as serialize(), so a string produced by serialize() can
        // be read back here.
        return GsonFactory.getCacheFactory().fromJson(json, Todo.class);
    }

    public String serialize()
    {
        return GsonFactory.getCacheFactory().toJson(this, Todo.class);
    }

    public String serializeForPost()
    {
        return GsonFactory.getModelsFactorySerializer().toJson(this);
    }

    public String getAuthorId()
    {
        return mAuthorId;
    }

    public void setAuthorId(String authorId)
    {
        mAuthorId = authorId;
    }

    public String getPersonId()
    {
        return mPersonId;
    }

    public void setPersonId(String personId)
    {
        mPersonId = personId;
    }

    public long getPersonLocalId()
    {
        return mPersonLocalId;
    }

    public void setPersonLocalId(long id)
    {
        mPersonLocalId = id;
    }

    public boolean isCompleted()
    {
        return mCompleted;
    }

    public void setIsCompleted(boolean isCompleted)
    {
        mCompleted = isCompleted;
    }

    public String getDescription()
    {
        return mDescription;
    }

    public void setDescription(String description)
    {
        mDescription = description;
    }

    public boolean isAuthoredBySystem()
    {
        return mIsAuthoredBySystem;
    }

    public void setIsAuthoredBySystem(boolean isAuthoredBySystem)
    {
        mIsAuthoredBySystem = isAuthoredBySystem;
    }

    public boolean isNeedsVolunteer()
    {
        return mIsNeedsVolunteer;
    }

    public void setIsNeedsVolunteer(boolean isNeedsVolunteer)
    {
        mIsNeedsVolunteer = isNeedsVolunteer;
    }

    public boolean isAssignmentRequired()
    {
        return mIsAssignmentRequired;
    }

    public void setIsAssignmentRequired(boolean isAssignmentRequired)
    {
        mIsAssignmentRequired = isAssignmentRequired;
    }

    public String getCompletedAt()
    {
        return mCompletedAt;
    }

    public void setCompletedAt(String completedAt)
    {
        mCompletedAt = completedAt;
    }

    public String getCompletedByPersonId()
    {
        return mCompletedByPersonId;
    }

    public void setCompletedByPersonId(String completedByPersonId)
    {
        mCompletedByPersonId = completedByPersonId;
    }

    public String getResponsiblePersonId()
    {
        return mResponsiblePersonId;
    }

    public void setResponsiblePersonId(String responsiblePersonId)
    {
        mResponsiblePersonId = responsiblePersonId;
    }

    public long getSortIndex()
    {
        return mSortIndex;
    }

    public void setSortIndex(long index)
    {
        mSortIndex = index;
    }

    public String getUpdateAuthorId()
    {
        return mUpdateAuthorId;
    }

    public void setUpdateAuthorId(String updateAuthorId)
    {
        mUpdateAuthorId = updateAuthorId;
    }

    public String getCreatedAt()
    {
        return mCreatedAt;
    }

    public void setCreatedAt(String stringDate)
    {
        mCreatedAt = stringDate;
    }

    public String getUpdatedAt()
    {
        return mUpdatedAt;
    }

    public void setUpdatedAt(String stringDate)
    {
        mUpdatedAt = stringDate;
    }

    @Override
    public void setParentLocalId(Reference reference)
    {
        mPersonLocalId = reference.getId();
    }

    @Override
    public String toString()
    {
        StringBuilder str = new StringBuilder();
        str.append("Todo [mPersonLocalId=");
        str.append(mPersonLocalId);
        str.append(", mAuthorId=");
        str.append(mAuthorId);
        str.append(", mPersonId=");
        str.append(mPersonId);
        str.append(", mCompletedByPersonId=");
        str.append(mCompletedByPersonId);
        str.append(", mResponsiblePersonId=");
        str.append(mResponsiblePersonId);
        str.append(", mUpdateAuthorId=");
        str.append(mUpdateAuthorId);
        str.append(", mDescription=");
        str.append(mDescription);
        str.append(", mCompletedAt=");
        str.append(mCompletedAt);
        str.append(", mIsAuthoredBySystem=");
        str.append(mIsAuthoredBySystem);
        str.append(", mUpdatedAt=");
        str.append(mUpdatedAt);
        str.append(", mCreatedAt=");
        str.append(mCreatedAt);
        str.append(", mCompleted=");
        str.append(mCompleted);
        str.append(", mSortIndex=");
        str.append(mSortIndex);
        str.append("]\n");
        return str.toString();
    }

    // ------------------------------------>> PARCELABLE

    protected Todo(Parcel in)
    {
        // Base-class data is read first because writeToParcel writes it first; every read after it
        // must follow the writes one for one.
        super(in);
        mSortIndex = DEFAULT_USER_INDEX;
        mSortIndex = in.readLong();
        mPersonLocalId = in.readLong();
        mAuthorId = in.readString();
        mPersonId = in.readString();
        mCompletedByPersonId = in.readString();
        mResponsiblePersonId = in.readString();
        mUpdateAuthorId = in.readString();
        mDescription = in.readString();
        mCompletedAt = in.readString();
        // Booleans travel as one byte each: true is written as 1 and any nonzero byte reads back
        // as true, so mIsAuthoredBySystem true writes 1 and is restored as true.
        mIsAuthoredBySystem = in.readByte() != 0;
        mUpdatedAt = in.readString();
        mCreatedAt = in.readString();
        mCompleted = in.readByte() != 0;
        mIsNeedsVolunteer = in.readByte() != 0;
        mIsAssignmentRequired = in.readByte() != 0;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Must come first to match super(in) in the Parcel constructor; after it, the order here
        // is the contract that constructor reads against, so a field added here must be read at
        // the same position there.
        super.writeToParcel(dest, flags);
        dest.writeLong(mSortIndex);
        dest.writeLong(mPersonLocalId);
        dest.writeString(mAuthorId);
        dest.writeString(mPersonId);
        dest.writeString(mCompletedByPersonId);
        dest.writeString(mResponsiblePersonId);
        dest.writeString(mUpdateAuthorId);
        dest.writeString(mDescription);
        dest.writeString(mCompletedAt);
        dest.writeByte((byte) (mIsAuthoredBySystem ? 1 : 0));
        dest.writeString(mUpdatedAt);
        dest.writeString(mCreatedAt);
        dest.writeByte((byte) (mCompleted ? 1 : 0));
        dest.writeByte((byte) (mIsNeedsVolunteer ? 1 : 0));
        dest.writeByte((byte) (mIsAssignmentRequired ? 1 : 0));
    }

    public static final Parcelable.Creator<Todo> CREATOR = new Parcelable.Creator<Todo>()
    {
        public Todo createFromParcel(Parcel in)
        {
            return new Todo(in);
        }

        public Todo[] newArray(int size)
        {
            return new Todo[size];
        }
    };
}
