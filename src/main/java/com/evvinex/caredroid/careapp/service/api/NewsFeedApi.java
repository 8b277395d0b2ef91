/*
 * Syncs the user's news feed and its topics into the local database. getUserLinkedItems runs two
 * GET requests through the shared HttpExecutor, first news_feed/topics with a
 * NewsFeedTopicsHandler and then news_feed with a NewsFeedHandler, and tags both with the person's
 * id when a person is given. Each handler reads the response with the models Gson deserializer and
 * writes rows through a DAO taken from the Content it receives. Feed items are merged so that a
 * row's stored created_at survives later syncs, and the feed table is then trimmed to the 100 rows
 * with the latest created_at. Topics are inserted or updated by matching their topic text.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.model.NewsFeed;
import com.evvinex.caredroid.careapp.model.NewsFeedTopic;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.NewsFeedDao;
import com.evvinex.caredroid.careapp.model.dao.NewsFeedTopicDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.api.base.UserModuleApi;
import com.evvinex.caredroid.careapp.service.api.contract.NewsFeedContract;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.j256.ormlite.stmt.QueryBuilder;
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;

import java.io.Reader;
import java.util.List;
import java.sql.SQLException;

import org.apache.commons.io.IOUtils;

/**
 * The handlers log under their own tag but gate logging on the "CZSync" tag, and this lint
 * suppression covers that mismatch.
 */
@SuppressLint("LogTagMismatch")
public class NewsFeedApi extends UserModuleApi {

    /**
     * Merge columns handed to storeMerged for NewsFeed rows; onMerge copies this column's stored
     * value back onto the incoming item. The array is public and shared, so changing its contents
     * changes merging for every feed sync.
     */
    public static final String[] createdAtColumns = {
        "created_at"
    };

    private static final String TAG = NewsFeedApi.class.getSimpleName();

    @Override
    public final LinkedItems getLinkedItems(final Context context, final Session session,
            final SyncParameters syncParameters, final BaseCachedModel model) throws ClientException, ServerException {
        // The model must be a Person or null; any other type throws ClassCastException here.
        final Person person = (Person) model;
        return getUserLinkedItems(session, person);
    }

    @Override
    public final LinkedItems getUserLinkedItems(final Session session, final Person person) throws ClientException, ServerException {
        // A null person is allowed, in which case both requests go out with a null person id.
        final String personId = person != null ? person.getId() : null;
        // Topics are fetched first, then the feed itself
        final HttpRequest.Builder topicsBuilder = HttpRequest.Builder.fromDefaultUrl().setSession(session)
                .setMethod(HttpRequest.Method.GET).appendPath("news_feed").appendPath("topics");
        final HttpRequest topicsRequest = topicsBuilder.build();
        topicsRequest.setHandler(new NewsFeedTopicsHandler());
        topicsRequest.setPersonId(personId);
        HttpExecutor.requireInstance().execute(topicsRequest);
        final HttpRequest.Builder feedBuilder = HttpRequest.Builder.fromDefaultUrl().setSession(session)
                .setMethod(HttpRequest.Method.GET).appendPath("news_feed");
        final HttpRequest feedRequest = feedBuilder.build();
        feedRequest.setHandler(new NewsFeedHandler());
        feedRequest.setPersonId(personId);
        HttpExecutor.requireInstance().execute(feedRequest);
        // Both requests are handled entirely by their handlers, so the returned LinkedItems has
        // nothing added to it.
        return new LinkedItems();
    }

    /**
     * Parses a news_feed response, upserts each item with its first-seen creation time kept, then
     * caps the table at 100 rows.
     */
    public static class NewsFeedHandler extends BaseJsonHandler {

        private static final String TAG = NewsFeedHandler.class.getSimpleName();

        public NewsFeedHandler() {
            super();
        }

        @Override
        public final void handleJson(final Context context, final HttpRequest request,
                final HttpResponse response, final Content content) throws HandlerException, SQLException {
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d(TAG, "request=" + request.toString());
            }

            final Reader reader = response.getCharStream();
            try {
                final Gson deserializer = GsonFactory.getModelsFactoryDeserializer();
                final NewsFeedContract.NewsFeedResponse newsFeedResponse = deserializer.fromJson(
                        reader, NewsFeedContract.NewsFeedResponse.class);
                final NewsFeedDao dao = content.getDao(NewsFeed.class);
                for (final NewsFeed newsFeed : newsFeedResponse.getNewsFeedList()) {
                    // Every incoming item is stamped with the current UTC time. For a row that is
                    // already stored, onMerge overwrites this stamp with the stored created_at, so
                    // an item keeps the time it was first synced.
                    newsFeed.mCreatedAt = DateUtils.formatUtcIsoTime(System.currentTimeMillis());
                    ContentProcessor.storeMerged(dao, newsFeed, new ContentProcessor.MergeCallback() {

                        @Override
                        public void onMerge(BaseCachedModel existing,
                                BaseCachedModel model) {
                            NewsFeed newsFeedExisting = (NewsFeed) existing;
                            NewsFeed newsFeedNew = (NewsFeed) model;
                            newsFeedNew.mCreatedAt = newsFeedExisting.mCreatedAt;

                        }

                        @Override
                        public String[] getMergeColumns() {
                            return createdAtColumns;
                        }
                    });
                }

                // Sorts all stored items by the created_at column in descending order, so the rows
                // to keep come first in the list.
                final QueryBuilder<NewsFeed, Long> newsFeedQueryBuilder = dao.queryBuilder();
                newsFeedQueryBuilder.orderBy("created_at", false);
                List<NewsFeed> newsFeedList = newsFeedQueryBuilder.query();
                //delete old data, keep only 100 count
                if (newsFeedList != null && !newsFeedList.isEmpty()) {
                    int listSize = newsFeedList.size();
                    // With 130 stored rows, subList(100, 130) selects the 30 rows at the end of
                    // the descending order, and those are deleted; with 100 rows or fewer nothing
                    // is removed. Items stamped in the same sync can share a created_at value, so
                    // at the cut-off their relative order is whatever the query returns.
                    if (listSize > 100){
                        int toIndex = listSize;
                        int fromIndex = 100;
                        newsFeedList = newsFeedList.subList(fromIndex, toIndex);
                        dao.delete(newsFeedList);
                    }
                }

            } catch (final JsonParseException jpe) {
                // Only JSON parse failures are wrapped; SQLException from the DAO propagates as
                // declared.
                throw new HandlerException(request, "Failed to parse: " + TAG, jpe);
            } finally {
                // Runs on success and on failure, so the response stream is closed either way.
                IOUtils.closeQuietly(reader);
            }
        }
    }

    /**
     * Parses a news_feed/topics response and upserts each topic, using the topic text as the match
     * key.
     */
    public static class NewsFeedTopicsHandler extends BaseJsonHandler {

        private static final String TAG = NewsFeedTopicsHandler.class.getSimpleName();

        public NewsFeedTopicsHandler() {
            super();
        }

        @Override
        public final void handleJson(final Context context, final HttpRequest request,
                final HttpResponse response, final Content content) throws HandlerException, SQLException {
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d(TAG, "request=" + request.toString());
            }

            final Reader reader = response.getCharStream();
            try {
                final Gson deserializer = GsonFactory.getModelsFactoryDeserializer();
                final NewsFeedContract.NewsFeedTopicResponse newsFeedTopicResponse = deserializer.fromJson(
                        reader, NewsFeedContract.NewsFeedTopicResponse.class);
                final NewsFeedTopicDao dao = content.getDao(NewsFeedTopic.class);
                for (final NewsFeedTopic newsFeedTopic : newsFeedTopicResponse.getNewsFeedTopicList()) {
                    // Entries with null or empty topic text cannot be matched to a stored row, so
                    // each such entry is inserted as a new row.
                    if (TextUtils.isEmpty(newsFeedTopic.mTopic)) {
                        dao.create(newsFeedTopic);
                    } else {
                        // If several stored rows share this topic text, only the first one found
                        // is updated.
                        NewsFeedTopic existingModel = OrmLiteUtils.findFirstWhere(dao, "topic", newsFeedTopic.mTopic);
                        if (existingModel == null) {
                            dao.create(newsFeedTopic);
                        } else {
                            // The stored row is updated from the incoming object under its key.
                            newsFeedTopic.setLocalId(existingModel.getLocalId());
                            dao.update(newsFeedTopic);
                        }
                    }
                }
            } catch (final JsonParseException jpe) {
                throw new HandlerException(request, "Failed to parse: " + TAG, jpe);
            } finally {
                IOUtils.closeQuietly(reader);
            }
        }

    }

}
