/*
 * Represents one news feed item, stored in the news_feed table through NewsFeedDao and filled from
 * JSON. Every field except the creation time maps to the same key in both forms. All content
 * fields are public strings, including date, sequence and sort id, so no parsing or ordering
 * happens here. Items move between Android components as Parcelables, can be copied with clone,
 * and can be turned back into JSON for a request body with serializeForPost.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.NewsFeedDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(daoClass = NewsFeedDao.class, tableName = "news_feed")
public class NewsFeed extends BaseCachedModel implements Parcelable, Cloneable {

    /**
     * Each key names both the JSON property and the database column of the matching field.
     */
    public static final String TOPIC       = "topic";
    public static final String SUBTOPIC    = "subtopic";
    public static final String AVATAR_URL  = "avatar_url";
    public static final String BODY        = "body";
    public static final String CTA         = "cta";
    public static final String DATE        = "date";
    public static final String PHOTO_URL   = "photo_url";
    public static final String SEQ         = "seq";
    public static final String SORT_ID     = "sort_id";
    public static final String SOURCE      = "source";
    public static final String TITLE       = "title";
    public static final String URL         = "url";
    public static final String SUMMARY     = "summary";
    public static final String CREATED_AT  = "created_at";



    //******************************************************************************************************************
    // YIELD
    //******************************************************************************************************************

    public static NewsFeed create() {
        return new NewsFeed();
    }


    //******************************************************************************************************************
    // MEMBERS
    //******************************************************************************************************************

    // General Info
    @SerializedName(value = TOPIC)
    @DatabaseField(columnName = TOPIC)
    public String mTopic;

    @SerializedName(value = SUBTOPIC)
    @DatabaseField(columnName = SUBTOPIC)
    public String mSubTopic;

    @SerializedName(value = AVATAR_URL)
    @DatabaseField(columnName = AVATAR_URL)
    public String mAvatarUrl;

    @SerializedName(value = BODY)
    @DatabaseField(columnName = BODY)
    public String mBody;

    @SerializedName(value = CTA)
    @DatabaseField(columnName = CTA)
    public String mCta;

    @SerializedName(value = DATE)
    @DatabaseField(columnName = DATE)
    public String mDate;

    @SerializedName(value = PHOTO_URL)
    @DatabaseField(columnName = PHOTO_URL)
    public String mPhotoUrl;

    /**
     * Sequence and sort id are kept as text. Ordering by these columns as stored compares strings,
     * so "10" sorts before "9".
     */
    @SerializedName(value = SEQ)
    @DatabaseField(columnName = SEQ)
    public String mSeq;

    @SerializedName(value = SORT_ID)
    @DatabaseField(columnName = SORT_ID)
    public String mSortId;

    @SerializedName(value = SOURCE)
    @DatabaseField(columnName = SOURCE)
    public String mSource;

    @SerializedName(value = TITLE)
    @DatabaseField(columnName = TITLE)
    public String mTitle;

    @SerializedName(value = URL)
    @DatabaseField(columnName = URL)
    public String mUrl;

    @SerializedName(value = SUMMARY)
    @DatabaseField(columnName = SUMMARY)
    public String mSummary;

    @DatabaseField(columnName = CREATED_AT)
    public String mCreatedAt;



    //******************************************************************************************************************
    // CONSTRUCTOR
    //******************************************************************************************************************

    public NewsFeed() {
        super();
    }

    public NewsFeed(String localId) {
        super(localId);
    }

    /**
     * Reads the parent's data, then the fourteen strings in exactly the order writeToParcel writes
     * them. Adding a field means adding it at the same position in both methods.
     */
    protected NewsFeed(Parcel in) {
        super(in);
        mTopic = in.readString();
        mSubTopic = in.readString();
        mAvatarUrl = in.readString();
        mBody = in.readString();
        mCta = in.readString();
        mDate = in.readString();
        mPhotoUrl = in.readString();
        mSeq = in.readString();
        mSortId = in.readString();
        mSource = in.readString();
        mTitle = in.readString();
        mUrl = in.readString();
        mSummary = in.readString();
        mCreatedAt = in.readString();
    }


    //******************************************************************************************************************
    // Serialize
    //******************************************************************************************************************

    public String serializeForPost() {
        // Uses the models serializer from GsonFactory, not the cache one used by the persisters in
        // this package, so the output follows that configuration's rules.
        return GsonFactory.getModelsFactorySerializer().toJson(this);
    }

    /**
     * Left empty, so linking code may call it with any reference, including null, without effect.
     */
    @Override
    public void setParentLocalId(Reference parentReference) {
        // Nothing to do here, no parent for NewsFeed
    }

    /**
     * Returns the copy made by super.clone(), or null if that throws CloneNotSupportedException,
     * so callers must handle a null result. Every field declared here is a String, so the original
     * and the copy can share them without one changing the other through these fields.
     */
    @Override
    public Object clone() {
        Object obj = null;
        try {
            obj = super.clone();
        } catch (CloneNotSupportedException ignored) {
            // Ignore it
        }
        return obj;
    }


    //******************************************************************************************************************
    // PARCELABLE
    //******************************************************************************************************************

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the parent's data first, then the fields in the same order the Parcel constructor
        // reads them.
        super.writeToParcel(dest, flags);
        dest.writeString(mTopic);
        dest.writeString(mSubTopic);
        dest.writeString(mAvatarUrl);
        dest.writeString(mBody);
        dest.writeString(mCta);
        dest.writeString(mDate);
        dest.writeString(mPhotoUrl);
        dest.writeString(mSeq);
        dest.writeString(mSortId);
        dest.writeString(mSource);
        dest.writeString(mTitle);
        dest.writeString(mUrl);
        dest.writeString(mSummary);
        dest.writeString(mCreatedAt);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild NewsFeed items from a parcel through the protected constructor.
     */
    public static final Parcelable.Creator<NewsFeed> CREATOR = new Parcelable.Creator<NewsFeed>() {
        public NewsFeed createFromParcel(Parcel in) {
            return new NewsFeed(in);
        }

        public NewsFeed[] newArray(int size) {
            return new NewsFeed[size];
        }
    };
}
