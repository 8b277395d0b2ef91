/*
 * Downloads a person's adherence events and data points for a date range and mirrors them into the
 * local cache, deleting cached rows the server no longer returns. getPersonLinkedItems sends a GET
 * with start_query and end_query and hands the reply to AdherenceEventsHandler. The handler first
 * decides which cached events may be stale for that range and which data points those events link
 * to. It then streams the body, saving each event and data point and removing it from the stale
 * sets, and finally deletes whatever is left.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.AdherenceEvent;
import com.evvinex.caredroid.careapp.model.DateRangeQuery;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.AdherenceDataPointDao;
import com.evvinex.caredroid.careapp.model.dao.AdherenceEventDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;
import com.evvinex.caredroid.careapp.service.sync.connectors.AdherenceEventsConnector;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.ListProcessor;
import com.evvinex.caredroid.careapp.utils.SettingsUtils;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The log tag lint check is suppressed because handleJson tests loggability for "CZSync" but logs
 * under TAG.
 */
@SuppressLint("LogTagMismatch")
public class AdherenceEventsApi extends BelovedsModuleApi {

    public static final String TAG = AdherenceEventsApi.class.getSimpleName();

    private interface Contract extends BelovedsModuleApi.Contract {}

    public AdherenceEventsApi() {}

    @Override
    public final LinkedItems getLinkedItems(final Context context, final Session session,
            final SyncParameters syncParameters, final BaseCachedModel model) throws ClientException, ServerException {
        // The generic entry point assumes the model is a Person; any other type fails the cast.
        return getPersonLinkedItems(session, syncParameters, (Person) model);
    }

    @Override
    public final LinkedItems getPersonLinkedItems(final Session session, final SyncParameters syncParameters,
            final Person model) throws ClientException, ServerException {
        final HttpRequest request = HttpRequest.Builder.fromDefaultUrl()
                .setSession(session)
                .setMethod(HttpRequest.Method.GET)
                .appendPath("people")
                .appendPathSuffix(model.getId())
                .appendPath("adherence_events").build();
        // The range from the sync arguments is sent verbatim as start_query and end_query, and the
        // handler reads these same parameters back to decide which cached rows may be deleted.
        final DateRangeQuery query = DateRangeQuery.deserialize(syncParameters.getArguments(50));
        request.addQueryParam("start_query", query.getStartQuery());
        request.addQueryParam("end_query", query.getEndQuery());
        // Only the person's local id reaches the handler, which uses it both to tag saved rows and
        // to scope the stale lookups.
        request.setHandler(new AdherenceEventsHandler(model.getLocalId()));
        request.setPersonId(model.getId());
        HttpExecutor.requireInstance().execute(request);

        // Results are written to the cache by the handler, so the returned LinkedItems is empty.
        return new LinkedItems();
    }

    public static class AdherenceEventsHandler extends BaseJsonHandler {

        public AdherenceEventsHandler(final long primaryValue) {
            super(primaryValue);
        }

        @Override
        public final void handleJson(final Context context, final HttpRequest request, final HttpResponse response,
                final Content cache) {
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d(TAG, "request=" + request.toString());
            }

            final JsonReader json = new JsonReader(response.getCharStream());
            try {
                final Gson gson = GsonFactory.getModelsFactoryDeserializer();
                final long personLocalId = getPrimaryValue();
                final String startQuery = request.getQueryParam("start_query");
                final String endQuery = request.getQueryParam("end_query");
                // staleEvents holds the cached events that will be deleted unless the reply names
                // them; each branch below sets its scope.
                ContentProcessor.StaleRefs staleEvents;
                final TimeZone defaultTimezone = SettingsUtils.getTimeZone(personLocalId);
                if (!TextUtils.isEmpty(startQuery) && !TextUtils.isEmpty(endQuery)) {
                    final String defaultStartQuery = DateUtils
                            .formatIsoDate(AdherenceEventsConnector.getStartOfRange(defaultTimezone));
                    final String defaultEndQuery = DateUtils
                            .formatIsoDate(AdherenceEventsConnector.getEndOfRange(defaultTimezone));
                    // When the requested range equals the default range computed in the person's
                    // time zone, every cached event of that person is a candidate, so events
                    // outside the window are cleared as well. Any other range limits candidates by
                    // time_stamp against the two query strings.
                    if (TextUtils.equals(startQuery, defaultStartQuery)
                            && TextUtils.equals(endQuery, defaultEndQuery)) {
                        staleEvents = ContentProcessor.findStaleRefs(cache, AdherenceEvent.class,
                                "person_local_id", personLocalId);
                    } else {
                        staleEvents = ContentProcessor.findStaleRefsInRange(cache, AdherenceEvent.class,
                                "person_local_id", personLocalId,
                                "time_stamp", startQuery,
                                "time_stamp", endQuery);
                    }
                } else {
                    // Without both bounds no event is marked stale, so such a request deletes no
                    // events.
                    staleEvents = new ContentProcessor.StaleRefs();
                }
                // Finding linked data points
                ContentProcessor.StaleRefs staleDataPoints = findStaleDataPointRefs(cache, staleEvents);

                json.beginObject();
                while (json.hasNext()) {
                    final String name = json.nextName();
                    if (name.equals("adherence_events")) {
                        parseAdherenceEvents(cache, json, gson, staleEvents);
                    } else if (name.equals("adherence_data_points")) {
                        parseAdherenceDataPoints(cache, json, gson, staleDataPoints);
                    } else {
                        json.skipValue();
                    }
                }
                json.endObject();
                // Deletion runs only after the whole body has parsed, so a failure part way
                // through jumps to the catch and leaves all cached rows in place. It is also
                // limited to GET, which is what getPersonLinkedItems sends.
                if (request.getMethod() == HttpRequest.Method.GET) {
                    ContentProcessor.deleteStaleRefs(cache, AdherenceEvent.class, staleEvents);
                    ContentProcessor.deleteStaleRefs(cache, AdherenceDataPoint.class, staleDataPoints);
                }
            } catch (final Exception e) {
                CareDroidBugReport.reportWithException(TAG, "Failed to parse to cache", e);
            } finally {
                IOUtils.closeQuietly(json);
            }
        }

        /**
         * Takes the local ids held as values in staleEvents, loads those events, and gathers the
         * server ids of the data points their links name. It then asks ContentProcessor for cached
         * data points of this person with those ids. Returns null when there are no stale events,
         * and an empty StaleRefs when the loaded events link to no data points. For example, stale
         * events 5 and 6 whose links list "a" and "b" yield stale refs for whichever of "a" and
         * "b" are cached for this person.
         */
        private ContentProcessor.StaleRefs findStaleDataPointRefs(final Content cache,
                ContentProcessor.StaleRefs staleEvents) throws SQLException {
            List<SelectArg> eventIdsArgsList = new ArrayList<>();
            for (long localId : staleEvents.values()) {
                eventIdsArgsList.add(new SelectArg(localId));
            }
            if (eventIdsArgsList.isEmpty()) {
                return null;
            }
            final AdherenceEventDao eventDao = (AdherenceEventDao) cache.getDao(AdherenceEvent.class);
            final List<AdherenceEvent> existingEvents = new ArrayList<>();
            // Ids are queried in slices of at most 999 so each IN clause stays bounded; 2500 ids
            // would run as slices of 999, 999 and 502.
            ListProcessor.fromCollection(eventIdsArgsList)
                    .forEachSlice(999, new ListProcessor.ListSliceProcessor<SelectArg>() {

                        @Override
                        public void processSlice(List<SelectArg> argsSlice) {
                            try {
                                QueryBuilder<AdherenceEvent, Long> qb = eventDao.queryBuilder();
                                qb.where().in("_id", argsSlice);
                                List<AdherenceEvent> foundObjects = eventDao.query(qb.prepare());
                                if (foundObjects != null) {
                                    existingEvents.addAll(foundObjects);
                                }
                            } catch (SQLException e) {
                                // A failed slice is reported and skipped, so data points linked
                                // only from its events are not marked stale and survive the
                                // delete.
                                CareDroidBugReport.reportWithException(TAG, "Failed to retrieve adherence events slice",
                                        e);
                            }
                        }
                    });
            List<String> existingIds = new ArrayList<>();
            for (AdherenceEvent event : existingEvents) {
                if (event.mLinks != null && event.mLinks.mAdherenceDataPoints != null) {
                    existingIds.addAll(event.mLinks.mAdherenceDataPoints);
                }
            }
            if (existingIds.isEmpty()) {
                return new ContentProcessor.StaleRefs();
            }
            return ContentProcessor.findStaleRefsIn(cache, AdherenceDataPoint.class,
                    "person_local_id", getPrimaryValue(),
                    "id", existingIds);
        }

        /**
         * Saves every event in the array, tagged with this person's local id, and removes each
         * from staleEvents by server id so it is not deleted afterwards.
         */
        private void parseAdherenceEvents(final Content cache, final JsonReader json, final Gson gson,
                final ContentProcessor.StaleRefs staleEvents) throws IOException, SQLException {
            AdherenceEventDao adherenceEventDao = (AdherenceEventDao) cache.getDao(AdherenceEvent.class);
            json.beginArray();
            while (json.hasNext()) {
                AdherenceEvent adherenceEvent = gson.fromJson(json, AdherenceEvent.class);
                adherenceEvent.mPersonLocalId = getPrimaryValue();
                ContentProcessor.save(adherenceEventDao, adherenceEvent, getSecondaryValue());
                if (staleEvents != null) {
                    staleEvents.remove(adherenceEvent.getId());
                }
            }
            json.endArray();
        }

        /**
         * Follows the same pattern as for events, except that a server copy is not saved over a
         * cached point whose isEditing() is true. Such a point is still removed from the stale
         * set, so the local edit is neither overwritten nor deleted.
         */
        private void parseAdherenceDataPoints(final Content cache, final JsonReader json, final Gson gson,
                final ContentProcessor.StaleRefs staleDataPoints) throws IOException, SQLException {
            AdherenceDataPointDao adherenceDataPointDao = (AdherenceDataPointDao) cache
                    .getDao(AdherenceDataPoint.class);
            json.beginArray();
            while (json.hasNext()) {
                AdherenceDataPoint adherenceDataPoint = gson.fromJson(json, AdherenceDataPoint.class);
                adherenceDataPoint.mPersonLocalId = getPrimaryValue();
                AdherenceDataPoint existingObject = ContentProcessor.findExisting(adherenceDataPointDao,
                        adherenceDataPoint, null);
                boolean isEditing = existingObject != null && existingObject.isEditing();
                if (!isEditing) {
                    ContentProcessor.save(adherenceDataPointDao, adherenceDataPoint, getSecondaryValue());
                }
                // staleDataPoints is null when no events were stale, and then there is nothing to
                // unmark.
                if (staleDataPoints != null) {
                    staleDataPoints.remove(adherenceDataPoint.getId());
                }
            }
            json.endArray();
        }
    }
}
