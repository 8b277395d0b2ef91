/*
 * Keeps an ordered list of topic strings that can be matched against a NewsFeedTopic, parcelled as
 * a string list and stored in one database column as JSON through the nested ORMLite Persister.
 * Lookups scan the list from the start, comparing entries with the topic's mTopic string. The
 * Persister turns every value it reads from the database, a column default included, into a
 * TopicList with the cache Gson factory, and writes lists back with that same factory.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;

import java.sql.SQLException;
import java.util.ArrayList;

public final class TopicList extends ArrayList<String> implements Parcelable
{

    // ------------------------------------>> INSTANCE

    public TopicList()
    {
        super();
    }

    // ------------------------------------>> ACCESSORS

    public boolean isExisting(NewsFeedTopic newsFeedTopic)
    {
        // Linear scan with TextUtils.equals, which treats two nulls as equal, so a null entry
        // matches a topic whose mTopic is null.
        for (int i = 0; i < this.size(); i++)
        {
            if (TextUtils.equals(this.get(i), newsFeedTopic.mTopic)) return true;
        }
        return false;
    }
    
    /**
     * Returns the first matching index: for ["news", "sport"] and a topic "sport" it returns 1,
     * and it returns -1 when nothing matches.
     */
    public int findPosition(NewsFeedTopic newsFeedTopic)
    {
        for (int i = 0; i < this.size(); i++)
        {
            if (TextUtils.equals(this.get(i), newsFeedTopic.mTopic)) return i;
        }
        return -1;
    }

    // ------------------------------------>> PARCELABLE

    protected TopicList(Parcel in)
    {
        // readStringList fills a list it is given, so the strings go into a temporary list first
        // and are then appended to this one in parcel order.
        TopicList topicInd = new TopicList();
        in.readStringList(topicInd);
        this.addAll(topicInd);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeStringList(this);
    }

    public static final Parcelable.Creator<TopicList> CREATOR = new Parcelable.Creator<TopicList>()
    {
        public TopicList createFromParcel(Parcel in)
        {
            return new TopicList(in);
        }

        public TopicList[] newArray(int size)
        {
            return new TopicList[size];
        }
    };

    // ------------------------------------>> PERSISTER

    public static class Persister extends BaseDataType
    {
        /**
         * ORMLite obtains a data persister through its static getSingleton(), so this shared
         * instance is the one used.
         */
        private static final Persister sInstance = new Persister();

        public Persister()
        {
            // Stores the whole list in one LONG_STRING column and registers the persister for the
            // TopicList class only.
            super(SqlType.LONG_STRING, new Class[] {TopicList.class});
        }

        public static Persister getSingleton()
        {
            return sInstance;
        }

        @Override
        public Object parseDefaultString(FieldType fieldType, String defaultStr) throws SQLException
        {
            return deserialize(defaultStr);
        }

        @Override
        public Object resultStringToJava(FieldType fieldType, String stringValue, int columnPos) throws SQLException
        {
            return deserialize(stringValue);
        }

        @Override
        public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos) throws SQLException
        {
            String s = results.getString(columnPos);
            return deserialize(s);
        }

        @Override
        public Object javaToSqlArg(FieldType fieldType, Object javaObject) throws SQLException
        {
            return serialize(javaObject);
        }

        private Object deserialize(String jsonString)
        {
            return GsonFactory.getCacheFactory().fromJson(jsonString, TopicList.class);
        }

        private String serialize(Object object)
        {
            return GsonFactory.getCacheFactory().toJson(object, TopicList.class);
        }


    }

}
