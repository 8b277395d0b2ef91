/*
 * Keeps a person's sample reminders in step with the server by listing them, posting one reminder,
 * or deleting one, all under people/{server id}/sample_reminders. getLinkedItems fetches the full
 * list, getLinkedItemsForPerson and getLinkedItemsFor post a reminder, and both post-sync hooks
 * issue a delete. Fetch and post replies go through SampleRemindersHandler. The handler saves each
 * returned reminder under the person's local id. After a GET, it cancels alarms for, and deletes,
 * local reminders the reply did not list.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;
import android.util.Log;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.SampleReminderDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;
import com.evvinex.caredroid.careapp.service.api.contract.SampleRemindersContract;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;
import com.evvinex.caredroid.careapp.service.notification.alarms.AlarmManager;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;

import java.sql.SQLException;

import org.apache.commons.io.IOUtils;

public class SampleRemindersApi extends BelovedsModuleApi {

    public static final String TAG = SampleRemindersApi.class.getSimpleName();

    private interface Contract extends BelovedsModuleApi.Contract {
    }

    /**
     * Posts the content item as a new reminder for localCaller; the item must be a SampleReminder,
     * or the cast throws.
     */
    @Override
    public final LinkedItems getLinkedItemsForPerson(final Context context, final Session session, final SyncParameters params, final Person localCaller,
                                                     final BaseCachedModel contentItem) throws ClientException, ServerException {
        return postReminder(session, localCaller, (SampleReminder) contentItem);
    }

    @Override
    public final LinkedItems getLinkedItems(final Context context, final Session session, final SyncParameters params, final BaseCachedModel contentItem) throws ClientException, ServerException {
        // The content item is cast to Person and the person's full reminder list is fetched.
        return getPersonLinkedItems(session, params, (Person) contentItem);
    }

    @Override
    public final LinkedItems getLinkedItemsFor(final Context context, final Session session, final SyncParameters params, final BaseCachedModel contentItem,
                                               final BaseCachedModel linkedItem) throws ClientException, ServerException {
        // Unlike getLinkedItemsForPerson, the person comes from contentItem and the reminder from
        // linkedItem; both casts must hold.
        return postReminder(session, (Person) contentItem, (SampleReminder) linkedItem);
    }

    @Override
    public final void onPostSyncPerson(final Context context, final Session session, final SyncParameters params, final Person contentItem,
                                       final BaseCachedModel linkedItem) throws ClientException, ServerException {
        // Both post-sync hooks end in the same server delete; this one already receives a typed
        // Person.
        deleteReminder(session, contentItem, (SampleReminder) linkedItem);
    }

    @Override
    public final void onPostSync(final Context context, final Session session, final SyncParameters params, final BaseCachedModel contentItem,
                                 final BaseCachedModel linkedItem) throws ClientException, ServerException {
        deleteReminder(session, (Person) contentItem, (SampleReminder) linkedItem);
    }

    /**
     * Fetches every reminder of the person. The handler is built from the person's local id alone,
     * and the returned LinkedItems is empty because the handler does the caching.
     */
    @Override
    public final LinkedItems getPersonLinkedItems(final Session session, final SyncParameters params, final Person localCaller) throws ClientException, ServerException {
        HttpRequest httpRequest = HttpRequest.Builder.fromDefaultUrl()
                .setSession(session)
                .setMethod(HttpRequest.Method.GET)
                .appendPath("people")
                .appendPathSuffix(localCaller.getId())
                .appendPath("sample_reminders")
                .build();
        httpRequest.setHandler(new SampleRemindersHandler(localCaller.getLocalId()));
        httpRequest.setPersonId(localCaller.getId());

        HttpExecutor.requireInstance().execute(httpRequest);
        return new LinkedItems();
    }

    /**
     * Posts one reminder serialized by serializeForPost. The reminder's local id is passed to the
     * handler together with the person's, which then feeds the save of the reply.
     */
    private static LinkedItems postReminder(final Session session, final Person localCaller, final SampleReminder reminder) throws ClientException, ServerException {
        HttpRequest httpRequest = HttpRequest.Builder.fromDefaultUrl()
                .setSession(session)
                .setMethod(HttpRequest.Method.POST)
                .appendPath("people")
                .appendPathSuffix(localCaller.getId())
                .appendPath("sample_reminders")
                .build();
        httpRequest.setHandler(new SampleRemindersHandler(localCaller.getLocalId(), reminder.getLocalId()));
        httpRequest.setContent(reminder.serializeForPost());
        httpRequest.setPersonId(localCaller.getId());
        HttpExecutor.requireInstance().execute(httpRequest);
        return new LinkedItems();
    }

    /**
     * Deletes one reminder on the server by its server id. No handler is attached, so neither the
     * local row nor its alarm is touched here.
     */
    private static void deleteReminder(final Session session, final Person localCaller, final SampleReminder deletedReminder) throws ClientException, ServerException {
        HttpRequest httpRequest = HttpRequest.Builder.fromDefaultUrl()
                .setSession(session)
                .setMethod(HttpRequest.Method.DELETE)
                .appendPath("people")
                .appendPathSuffix(localCaller.getId())
                .appendPath("sample_reminders")
                .appendPathSuffix(deletedReminder.getId())
                .build();
        httpRequest.setPersonId(localCaller.getId());
        HttpExecutor.requireInstance().execute(httpRequest);
    }

    public static class SampleRemindersHandler extends BaseJsonHandler {

        public SampleRemindersHandler(final long personLid) {
            super(personLid);
        }

        public SampleRemindersHandler(final long personLid, final long reminderLid) {
            super(personLid, reminderLid);
        }

        /**
         * Parses the whole reply into a SampleRemindersContract.Response in one pass, rather than
         * streaming key by key. Before saving, it loads all of this person's local reminders as
         * stale candidates. Parse and SQL errors are wrapped in a HandlerException, and the reader
         * is closed on every path.
         */
        @Override
        public final void handleJson(final Context context, final HttpRequest request, final HttpResponse response, final Content content)
                throws HandlerException {
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d("CZSync", "request=" + request.toString());
            }
            final JsonReader reader = new JsonReader(response.getCharStream());
            try {
                final long localCallerId = getPrimaryValue();
                final Gson deserializer = GsonFactory.getModelsFactoryDeserializer();
                // The stale map is taken before any save, so it reflects the local reminders as
                // they stood before this reply.
                ContentProcessor.StaleRefs staleRefs = ContentProcessor.findStaleRefs(content, SampleReminder.class,
                        "person_local_id", localCallerId);
                final SampleReminderDao reminderDao = (SampleReminderDao) content.getDao(SampleReminder.class);
                final SampleRemindersContract.Response remindersResponse = deserializer.fromJson(reader, SampleRemindersContract.Response.class);
                for (SampleReminder reminder : remindersResponse.getReminders()) {
                    reminder.setPersonLocalId(localCallerId);
                    // Each reminder is stamped with the person's local id and saved using the
                    // handler's secondary value as the local id argument.
                    ContentProcessor.save(reminderDao, reminder, getSecondaryValue());
                    // Removal is by server id, so after the loop the map holds only local
                    // reminders that the reply did not include.
                    staleRefs.remove(reminder.getId());
                }

                // Leftovers are acted on only for a GET; after a POST, the map is left unused.
                if (request.getMethod() == HttpRequest.Method.GET) {
                    if (staleRefs != null && !staleRefs.isEmpty()) {
                        for (String staleRefKey : staleRefs.keySet()) {
                            // Alarms are cancelled by each stale key before the rows are deleted,
                            // so no alarm outlives its reminder row.
                            AlarmManager.cancelAlarm(context, SampleReminder.class, staleRefKey);
                        }
                    }
                    ContentProcessor.deleteStaleRefs(content, SampleReminder.class, staleRefs);
                }
            } catch (JsonParseException e) {
                throw new HandlerException(request, "Failed to parse: " + TAG, e);
            } catch (SQLException e) {
                throw new HandlerException(request, "Failed to parse: " + TAG, e);
            } finally {
                IOUtils.closeQuietly(reader);
            }
        }
    }
}
