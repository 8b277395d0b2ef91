/*
 * Maps the person-scoped sync hooks for calendar events onto REST calls under
 * people/{id}/calendar_events. Create hooks POST the event, pre-sync hooks PUT it, post-sync hooks
 * DELETE it, and the person-level fetch GETs events for a date range. Every call runs through
 * HttpExecutor with a CalendarEventsHandler. The handler saves each returned event locally,
 * collects returned medications as linked items, and, after a GET only, deletes local events in
 * the queried range that the server no longer returned.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.model.DateRangeQuery;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.CalendarEventDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;
import com.evvinex.caredroid.careapp.service.api.contract.CalendarEventsContract;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;
import com.evvinex.caredroid.careapp.utils.TimeUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;

import java.sql.SQLException;
import java.util.List;

import org.apache.commons.io.IOUtils;

public final class CalendarEventApi extends BelovedsModuleApi {

    /**
     * Shares its value with the handler's own logTag, since both use the simple name of their
     * class.
     */
    private static final String logTag = CalendarEventApi.class.getSimpleName();

    /**
     * Both create hooks ignore the context and parameters and POST the event. The casts throw if
     * the models are not a Person and a CalendarEvent.
     */
    @Override
    public final LinkedItems getLinkedItemsForPerson(final Context context, final Session session, SyncParameters parameters, Person person, BaseCachedModel event) throws ClientException, ServerException {
        return createEvent(session, person, (CalendarEvent) event);
    }

    /**
     * The generic fetch hook expects the model to be a Person and delegates to the date-range GET.
     */
    @Override
    public final LinkedItems getLinkedItems(Context context, Session session, SyncParameters parameters, BaseCachedModel modelWrapper) throws ClientException, ServerException {
        return getPersonLinkedItems(session, parameters, (Person) modelWrapper);
    }

    @Override
    public final LinkedItems getLinkedItemsFor(Context context, Session session, SyncParameters parameters, final BaseCachedModel person, final BaseCachedModel event) throws ClientException, ServerException {
        return createEvent(session, (Person) person, (CalendarEvent) event);
    }

    /**
     * Pre-sync hooks push local edits with PUT.
     */
    @Override
    public final void onPreSyncPerson(Context context, Session session, SyncParameters parameters, Person person, BaseCachedModel event) throws ClientException, ServerException {
        updateEvent(session, person, (CalendarEvent) event);
    }

    @Override
    public final void onPreSync(Context context, Session session, SyncParameters parameters, BaseCachedModel person, BaseCachedModel modelWrapper) throws ClientException, ServerException {
        updateEvent(session, (Person) person, (CalendarEvent) modelWrapper);
    }

    /**
     * Post-sync hooks remove the event on the server with DELETE.
     */
    @Override
    public final void onPostSyncPerson(Context context, Session session, SyncParameters parameters, Person person, BaseCachedModel event) throws ClientException, ServerException {
        deleteEvent(session, person, (CalendarEvent) event);
    }

    @Override
    public final void onPostSync(Context context, Session session, SyncParameters parameters, BaseCachedModel person, BaseCachedModel modelWrapper) throws ClientException, ServerException {
        deleteEvent(session, (Person) person, (CalendarEvent) modelWrapper);
    }

    /**
     * Fetches one person's events in the date range carried by the sync parameters. It returns the
     * medications that the handler collected from the response.
     */
    @Override
    public final LinkedItems getPersonLinkedItems(Session session, SyncParameters parameters, Person person) throws ClientException, ServerException {
        HttpRequest request = HttpRequest.Builder.fromDefaultUrl()
                .setSession(session)
                .setMethod(HttpRequest.Method.GET)
                .appendPath("people")
                .appendPathSuffix(person.getId())
                .appendPath("calendar_events")
                .build();

        // Both query values go onto the request, and the handler later reads them back from it.
        // That is how stale-row cleanup knows the time window.
        DateRangeQuery startEndQuery = DateRangeQuery.deserialize(parameters.getArguments(25));
        request.addQueryParam("start_query", startEndQuery.getStartQuery());
        request.addQueryParam("end_query", startEndQuery.getEndQuery());
        // Built with only the person's local id, so every fetched event is assigned to that
        // person.
        CalendarEventsHandler handler = new CalendarEventsHandler(person.getLocalId());
        request.setHandler(handler);
        request.setPersonId(person.getId());
        HttpExecutor.requireInstance().execute(request);
        // After execute, this set holds the medications from the GET response, which is
        // passed back to the caller.
        return handler.linkedItems;
    }

    /**
     * PUTs the serialized event to its server id. The response goes through the same handler,
     * which saves the returned copy, but the linked items it collects are discarded.
     */
    private static void updateEvent(Session session, Person person, CalendarEvent event) throws ClientException, ServerException {
        HttpRequest request = HttpRequest.Builder.fromDefaultUrl()
                .setSession(session)
                .setMethod(HttpRequest.Method.PUT)
                .appendPath("people")
                .appendPathSuffix(person.getId())
                .appendPath("calendar_events")
                .appendPathSuffix(event.getId())
                .build();

        // Passing the event's local id as well as its person's local id gives the handler the
        // second value it forwards to ContentProcessor.save.
        CalendarEventsHandler handler = new CalendarEventsHandler(event.getPersonLocalId(), event.getLocalId());
        request.setHandler(handler);
        String postData = event.serializeForPost();
        request.setContent(postData);
        String action = event.getRecurrentEventAction();
        // Only the exact action "update_all" adds the flag; any other action, or none, sends a
        // plain update.
        if (!TextUtils.isEmpty(action) && "update_all".equals(action)) {
            request.addQueryParam("update_all", "true");
        }
        request.setPersonId(person.getId());
        HttpExecutor.requireInstance().execute(request);
    }

    /**
     * Public and static, so callers can create an event outside the sync hooks. It returns the
     * medications found in the POST response.
     */
    public static LinkedItems createEvent(Session session, Person person, CalendarEvent event) throws ClientException, ServerException {
        HttpRequest request = HttpRequest.Builder.fromDefaultUrl()
                .setSession(session)
                .setMethod(HttpRequest.Method.POST)
                .appendPath("people")
                .appendPathSuffix(person.getId())
                .appendPath("calendar_events")
                .build();

        CalendarEventsHandler handler = new CalendarEventsHandler(event.getPersonLocalId(), event.getLocalId());
        request.setHandler(handler);
        String postData = event.serializeForPost();
        request.setContent(postData);
        request.setPersonId(person.getId());
        HttpExecutor.requireInstance().execute(request);
        return handler.linkedItems;
    }


    /**
     * Sends no body. The handler only gets the person's local id and is still run on whatever the
     * server returns.
     */
    private static void deleteEvent(Session session, Person person, CalendarEvent event) throws ClientException, ServerException {
        HttpRequest request = HttpRequest.Builder.fromDefaultUrl()
                .setSession(session)
                .setMethod(HttpRequest.Method.DELETE)
                .appendPath("people")
                .appendPathSuffix(person.getId())
                .appendPath("calendar_events")
                .appendPathSuffix(event.getId())
                .build();

        request.setHandler(new CalendarEventsHandler(event.getPersonLocalId()));
        // The flag is added only when the action is exactly "delete_all". A null action just fails
        // the equals check.
        if ("delete_all".equals(event.getRecurrentEventAction())) {
            request.addQueryParam("delete_all", "true");
        }
        request.setPersonId(person.getId());
        HttpExecutor.requireInstance().execute(request);
    }

    private interface Contract extends BelovedsModuleApi.Contract {

    }

    /**
     * Shared by all four request kinds. It uses getRequest's method and query parameters to decide
     * whether a stale-row cleanup applies.
     */
    public static class CalendarEventsHandler extends BaseJsonHandler {
        private static final String logTag = CalendarEventsHandler.class.getSimpleName();
        /**
         * Created empty in each constructor, so callers never see null even when the response
         * lists no medications.
         */
        public LinkedItems linkedItems;

        public CalendarEventsHandler(long personLocalId) {
            super(personLocalId);
            linkedItems = new LinkedItems();
        }

        public CalendarEventsHandler(long personLocalId, long eventLocalId) {
            super(personLocalId, eventLocalId);
            linkedItems = new LinkedItems();
        }

        @Override
        public final void handleJson(Context context, HttpRequest request, HttpResponse response, Content content) throws HandlerException {
            // Request logging is gated on the "CZSync" tag, not on logTag, so that tag's level
            // controls output for this handler.
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d(logTag, "request=" + request.toString());
            }
            final JsonReader reader = new JsonReader(response.getCharStream());
            try {
                final Gson modelsFactoryDeserializer = GsonFactory.getModelsFactoryDeserializer();
                // Uses the models-factory Gson, not the cached one that the Braintree calls use.
                CalendarEventsContract.Response calendarEventsResponse = modelsFactoryDeserializer.fromJson(reader, CalendarEventsContract.Response.class);
                long personLocalId = getPrimaryValue();
                String startQuery = request.getQueryParam("start_query");
                String endQuery = request.getQueryParam("end_query");
                ContentProcessor.StaleRefs staleRefs;
                // Only the date-range GET sets both query values, so POST, PUT and DELETE
                // responses get an empty stale set. Those never reach deleteStaleRefs anyway.
                if (!TextUtils.isEmpty(startQuery) && !TextUtils.isEmpty(endQuery)) {
                    final long startMillis = TimeUtils.parseIso8601(startQuery).toMillis(true);
                    final long endMillis = TimeUtils.parseIso8601(endQuery).toMillis(true);
                    // Looks up this person's local events, pairing end_millis with the query start
                    // and start_millis with the query end. The set returned is those the response
                    // might still confirm.
                    staleRefs = ContentProcessor.findStaleRefsInRange(content, CalendarEvent.class, "person_local_id", personLocalId, "end_millis", startMillis, "start_millis", endMillis);
                } else {
                    staleRefs =  new ContentProcessor.StaleRefs();
                }
                List<CalendarEvent> calendarEvents = calendarEventsResponse.getCalendarEvents();
                List<Medication> medicationList = calendarEventsResponse.getMedicationList();

                CalendarEventDao dao = (CalendarEventDao) content.getDao(CalendarEvent.class);
                // Every returned event is stamped with the handler's person local id and has its
                // responsible-person-changed flag cleared before it is saved.
                for (CalendarEvent calendarEvent : calendarEvents) {
                    calendarEvent.setPersonLocalId(getPrimaryValue());
                    calendarEvent.setResponsiblePersonChanged(false);
                    ContentProcessor.save(dao, calendarEvent, getSecondaryValue());
                    if (staleRefs != null) {
                        // Each id the server returned is taken out of the stale set, so only
                        // events that are local but missing from the response remain to be
                        // deleted.
                        staleRefs.remove(calendarEvent.getId());
                    }
                }
                // The medications go into linked items for every method, though only the GET and
                // POST callers return them.
                linkedItems.putItems(Medication.class, medicationList);
                // Deletion is limited to GET because only a range fetch returns the full event
                // list for that window.
                if (request.getMethod() == HttpRequest.Method.GET) {
                    ContentProcessor.deleteStaleRefs(content, CalendarEvent.class, staleRefs);
                }
            } catch (final JsonParseException e) {
                // JSON and database errors are both reported as parse failures of this handler.
                // Any other exception passes through unwrapped.
                throw new HandlerException(request, "Failed to parse: " + logTag, e);
            } catch (SQLException e) {
                throw new HandlerException(request, "Failed to parse: " + logTag, e);
            } finally {
                IOUtils.closeQuietly(reader);
            }
        }
    }
}
