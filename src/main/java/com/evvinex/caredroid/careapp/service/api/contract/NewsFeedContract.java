/*
 * Names the news feed and topics paths and maps each reply to its own response class. The JSON
 * keys reuse the path constants, so renaming a path also renames the key Gson reads.
 */
package com.evvinex.caredroid.careapp.service.api.contract;

import com.evvinex.caredroid.careapp.model.NewsFeed;
import com.evvinex.caredroid.careapp.model.NewsFeedTopic;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Contract for news feed endpoint
 */
public class NewsFeedContract implements BelovedsModuleApi.Contract {

    public static final String ENTITY_NEWS_FEED = "news_feed";

    public static final String ENTITY_NEWS_FEED_TOPIC = "topics";


    public static final class NewsFeedResponse {

        public static final String TAG_NEWS_FEED = ENTITY_NEWS_FEED;


        @SerializedName(TAG_NEWS_FEED)
        private List<NewsFeed> mNewsFeedList;

        public final List<NewsFeed> getNewsFeedList() {
            // The empty list is stored on the first call, so later calls return the same instance
            // and additions to it stay in the response.
            if (mNewsFeedList == null) mNewsFeedList = new ArrayList<NewsFeed>();
            return mNewsFeedList;
        }
    }

    public static final class NewsFeedTopicResponse {

        public static final String TAG_NEWS_FEED_TOPICS = ENTITY_NEWS_FEED_TOPIC;

        @SerializedName(TAG_NEWS_FEED_TOPICS)
        private List<NewsFeedTopic> mNewsFeedTopicList;

        public final List<NewsFeedTopic> getNewsFeedTopicList() {
            // Same lazy storing as the feed list: a missing topics array becomes one kept empty
            // list.
            if (mNewsFeedTopicList == null) mNewsFeedTopicList = new ArrayList<NewsFeedTopic>();
            return mNewsFeedTopicList;
        }
    }
}
