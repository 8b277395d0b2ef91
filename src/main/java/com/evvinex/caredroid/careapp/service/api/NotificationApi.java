/*
 * Downloads the full notification list and mirrors it in the local table. fetchNotifications sends
 * a GET to notifications with a fixed app_name query parameter and a NotificationsHandler. Before
 * parsing, the handler loads the ids of every stored notification as stale candidates. It then
 * merges each incoming notification while keeping the local confirmed and notified flags, and on a
 * GET deletes the rows the server did not return. Only after that, and only when nothing has
 * thrown, does it call PushNotificationController so listeners see the final table.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;
import android.util.Log;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.content.ContentProcessor.StaleRefs;
import com.evvinex.caredroid.careapp.controller.PushNotificationController;
import com.evvinex.caredroid.careapp.model.Notification;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.dao.NotificationDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.j256.ormlite.stmt.QueryBuilder;
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;

import java.util.List;
import java.io.IOException;
import java.sql.SQLException;

import org.apache.commons.io.IOUtils;

public final class NotificationApi {

    public interface Contract {

    }

    private static String TAG = NotificationApi.class.getSimpleName();

    /**
     * Builds the request on the default URL with the caller's session. No person id is set, so the
     * list is not scoped to a person.
     */
    public static void fetchNotifications(Session session) throws ClientException, ServerException {
        final HttpRequest.Builder builder = HttpRequest.Builder.fromDefaultUrl()
                .setSession(session)
                .setMethod(HttpRequest.Method.GET)
                .appendPath("notifications");

        final HttpRequest request = builder.build();
        request.addQueryParam("app_name", "aarp_meds");
        request.setHandler(new NotificationApi.NotificationsHandler());
        HttpExecutor.requireInstance().execute(request);
    }

    /**
     * Unlike the per-person handlers, the stale set here covers every stored notification, so a
     * GET reply has to contain the complete list.
     */
    public static class NotificationsHandler extends BaseJsonHandler {

        private static String TAG = NotificationsHandler.class.getSimpleName();

        public NotificationsHandler() {
            super();
        }

        @Override
        public final void handleJson(Context context, HttpRequest request, HttpResponse response, Content content) throws HandlerException, IOException, SQLException {
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d(TAG, "request=" + request.toString());
            }
            final JsonReader reader = new JsonReader(response.getCharStream());
            try {
                final Gson deserializer = GsonFactory.getModelsFactoryDeserializer();
                // The ids are loaded before the stream is parsed, so every stored row starts as a
                // deletion candidate.
                final StaleRefs staleRefs = loadStaleRefs(content);
                reader.beginObject();
                while (reader.hasNext()) {
                    final String name = reader.nextName();
                    if (name.equals("notifications")) {
                        parseNotifications(content, reader, deserializer, staleRefs);
                    } else {
                        reader.skipValue(); // Skip any other value
                    }
                }
                reader.endObject();
                // Stale rows are removed only for GET. With any other method the reply is treated
                // as partial and nothing is deleted.
                if (request.getMethod() == HttpRequest.Method.GET) {
                    ContentProcessor.deleteStaleRefs(content, Notification.class, staleRefs);
                }
                // Reached only after parsing and cleanup complete without an exception.
                PushNotificationController.getInstance().notifyNotificationsChanged();
            } catch (final JsonParseException jpe) {
                // SQLException and IOException are not wrapped; they propagate as declared.
                throw new HandlerException(request, "Failed to parse: " + TAG, jpe);
            } finally {
                IOUtils.closeQuietly(reader);
            }
        }

        /**
         * The reader must be positioned at the "notifications" array. Each element is deserialized
         * and merged on its own.
         */
        private static void parseNotifications(final Content content, final JsonReader reader, final Gson deserializer,
                        final StaleRefs staleRefs) throws JsonParseException, IOException, SQLException {
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d(TAG, "Start handling notifications");
            }
            final NotificationDao dao = content.getDao(Notification.class);
            reader.beginArray();
            while (reader.hasNext()) {
                final Notification notification = deserializer.fromJson(reader, Notification.class);
                ContentProcessor.storeMerged(dao, notification, new ContentProcessor.MergeCallback() {
                    @Override
                    public void onMerge(BaseCachedModel existing, BaseCachedModel model) {
                        // Here newModel holds the stored row and oldModel holds the incoming one.
                        // The stored confirmed and notified flags are copied onto the incoming
                        // notification, so a refresh does not reset what the user has already
                        // acknowledged.
                        Notification newModel = (Notification) existing;
                        Notification oldModel = (Notification) model;
                        oldModel.setIsConfirmed(newModel.isConfirmed());
                        oldModel.setIsNotified(newModel.isNotified());
                    }
                    @Override
                    public String[] getMergeColumns() {
                        return mergeColumns;
                    }
                });

                // Removing the server id keeps this notification out of the stale deletion.
                staleRefs.remove(notification.getId());
            }
            reader.endArray();
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d(TAG, "End handling notifications");
            }
        }

        /**
         * Selects only the _id and id columns, so whole rows are not loaded. The result maps each
         * server id to its local id, and a null query result gives an empty set.
         */
        private static StaleRefs loadStaleRefs(final Content content) throws SQLException {
            final StaleRefs staleRefs = new StaleRefs();
            final QueryBuilder<Notification, Long> notificationQB = content.getDao(Notification.class).queryBuilder();
            notificationQB.selectColumns("_id", "id");
            final List<Notification> notifications = content.getDao(Notification.class).query(notificationQB.prepare());
            if (notifications != null) {
                for (final Notification notification : notifications) {
                    staleRefs.put(notification.getId(), notification.getLocalId());
                }
            }
            return staleRefs;
        }

        /**
         * The columns whose stored values onMerge carries over; they must match the fields copied
         * in onMerge.
         */
        public static final String[] mergeColumns = {
                "confirmed",
                "notified"
        };
    }
}
