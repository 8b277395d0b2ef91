/*
 * Stores a news feed topic name and a short-list flag in the news_feed_topic table through
 * NewsFeedTopicDao, using the same names for JSON keys and columns. It follows the pattern of the
 * other cached models here. Its parcel holds the parent's data first and then its own fields, and
 * it offers clone and serializeForPost with the models Gson serializer.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.NewsFeedTopicDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(daoClass = NewsFeedTopicDao.class, tableName = "news_feed_topic")
public class NewsFeedTopic extends BaseCachedModel implements Parcelable, Cloneable {

    public static final String TOPIC      = "topic";
    public static final String SHORT_LIST = "short_list";


    //******************************************************************************************************************
    // YIELD
    //******************************************************************************************************************

    public static NewsFeedTopic create() {
        return new NewsFeedTopic();
    }


    //******************************************************************************************************************
    // MEMBERS
    //******************************************************************************************************************

    // General Info
    @SerializedName(value = TOPIC)
    @DatabaseField(columnName = TOPIC)
    public String mTopic;

    /**
     * A primitive flag, so a fresh object or JSON without short_list read into one built by the
     * no-argument constructor leaves it false.
     */
    @SerializedName(value = SHORT_LIST)
    @DatabaseField(columnName = SHORT_LIST)
    public boolean mShortList;



    //******************************************************************************************************************
    // CONSTRUCTOR
    //******************************************************************************************************************

    public NewsFeedTopic() {
        super();
    }

    public NewsFeedTopic(String localId) {
        super(localId);
    }

    /**
     * Reads the flag as one byte after the parent's data and the topic, where any non-zero value
     * means true. This mirrors writeToParcel, which writes 1 or 0.
     */
    protected NewsFeedTopic(Parcel in) {
        super(in);
        mTopic = in.readString();
        mShortList = in.readByte() != 0;
    }


    //******************************************************************************************************************
    // Serialize
    //******************************************************************************************************************

    public String serializeForPost() {
        return GsonFactory.getModelsFactorySerializer().toJson(this);
    }

    @Override
    public void setParentLocalId(Reference parentReference) {
        // Nothing to do here, no parent for NewsFeedTopic
    }

    /**
     * Returns the super.clone() copy, or null if CloneNotSupportedException is thrown. The fields
     * declared here are an immutable string and a primitive, so the copy shares nothing that can
     * change through them.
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
        // Writes the parent's data, the topic, then the flag byte. The Parcel constructor depends
        // on this order.
        super.writeToParcel(dest, flags);
        dest.writeString(mTopic);
        dest.writeByte((byte) (mShortList ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild topics from a parcel through the protected constructor.
     */
    public static final Parcelable.Creator<NewsFeedTopic> CREATOR = new Parcelable.Creator<NewsFeedTopic>() {
        public NewsFeedTopic createFromParcel(Parcel in) {
            return new NewsFeedTopic(in);
        }

        public NewsFeedTopic[] newArray(int size) {
            return new NewsFeedTopic[size];
        }
    };
}
