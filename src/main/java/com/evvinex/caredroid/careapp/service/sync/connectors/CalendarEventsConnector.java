/*
 * Keeps, per person, a date range of calendar events to sync, then hands off to the shared module
 * sync in the parent class. syncModel reads one Metadata row of type "calendar_query", whose value
 * is a serialized map from person id to a serialized DateRangeQuery. It reconciles that stored
 * range with the range in sync argument 25, writes any change back to the row, and makes sure the
 * argument is filled before calling the parent. The other overrides post start, finish, failure
 * and entity-gone events on the app bus, and the connector lists "medications" as its dependency.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;
import android.text.format.Time;
import android.util.Log;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.CalendarEventsSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.model.DateRangeQuery;
import com.evvinex.caredroid.careapp.model.Metadata;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.CalendarEventApi;
import com.evvinex.caredroid.careapp.service.executor.exception.NotFoundException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.utils.Calendars;
import com.evvinex.caredroid.careapp.utils.TimeUtils;
import com.j256.ormlite.stmt.QueryBuilder;
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;
import java.sql.SQLException;

public class CalendarEventsConnector extends BelovedModuleConnector<CalendarEvent> {

    private static final String TAG = CalendarEventsConnector.class.getSimpleName();

    /**
     * getDependencies returns this same array.
     */
    private static final String[] moduleNames = {"medications"};

    public CalendarEventsConnector() {
        super(TAG, new CalendarEventApi(), "person_local_id", false);
    }

    @Override
    public final void syncModel(Context context, Content content, Session session, SyncParameters params, Person entity) throws SQLException, ClientException, ServerException {
        Person person = entity;
        // A serialized DateRangeQuery passed in by the caller, or null when none was given.
        String updateRange = params.getArguments(25);

        DateRangeQuery updateRangeQuery = null;
        if (person != null) {
            // TODO rethink metadata plz
            QueryBuilder<Metadata, Long> metadataQuery = content.getDao(Metadata.class).queryBuilder();
            metadataQuery.where().eq("type", "calendar_query");
            Metadata metadata;
            CalendarEvent.QueryMap queryMap = new CalendarEvent.QueryMap();
            // When the row exists, its map is loaded and this person's stored range is looked up.
            // When it is missing, an empty row is created here, because saveQueryMap only updates
            // and needs a row that is already stored.
            if ((metadata = content.getDao(Metadata.class).queryForFirst(metadataQuery.prepare())) != null) {
                queryMap = CalendarEvent.QueryMap.deserialize(metadata.getValue());
                if (queryMap.containsKey(person.getId())) {
                    updateRangeQuery = DateRangeQuery.deserialize(queryMap.get(person.getId()));
                }
            } else {
                metadata = Metadata.create("calendar_query");
                content.getDao(Metadata.class).create(metadata);
            }

            SyncParameters.Strategy strategy = params.getStrategy();
            // If we are updating all fields,
            // we reset the last metadata time for the events
            if (strategy == SyncParameters.Strategy.FULL_BY_SYSTEM) {
                updateRangeQuery = createDefaultQuery();
                queryMap.put(person.getId(), updateRangeQuery.serialize());
                saveQueryMap(content, metadata, queryMap);
            }

            // Four cases follow, depending on whether a stored range and an argument range exist.
            // With neither, the default window is stored and also written into argument 25 so the
            // parent sync has a range to use.
            if (updateRangeQuery == null && updateRange == null) {
                // nothing known and reset, we get the basic range
                DateRangeQuery defaultQuery = createDefaultQuery();
                queryMap.put(person.getId(), defaultQuery.serialize());
                saveQueryMap(content, metadata, queryMap);
                params.setArguments(25, defaultQuery.serialize());
            } else if (updateRangeQuery == null && updateRange != null) {
                // someone launched the sync with argument. We save them to update.
                queryMap.put(person.getId(), updateRange);
                saveQueryMap(content, metadata, queryMap);
            } else if (updateRangeQuery != null && updateRange == null) {
                // we have a known range but the syncadapter didn't sync yet with new arguments
                params.setArguments(25, updateRangeQuery.serialize());
            } else if (updateRangeQuery != null && updateRange != null) {
                // I have a known range and the sync adapter gave a new range.
                // merging knowledge
                DateRangeQuery userRange = DateRangeQuery.deserialize(updateRange);
                // get min and max time
                Time userStart = TimeUtils.parseIso8601(updateRangeQuery.getStartQuery());
                Time userEnd = TimeUtils.parseIso8601(updateRangeQuery.getEndQuery());
                Time argStart = TimeUtils.parseIso8601(userRange.getStartQuery());
                Time argEnd = TimeUtils.parseIso8601(userRange.getEndQuery());

                boolean haveToUpdate = false;
                // The merge only widens the range. Example: stored days -60..+60 and argument days
                // -90..+30 give -90..+60, which is then saved. Argument 25 still holds the
                // caller's -90..+30 range.
                String startQuery = updateRangeQuery.mStartQuery;
                String endQuery = updateRangeQuery.mEndQuery;

                if (argStart.before(userStart)) {
                    haveToUpdate = true;
                    // format3339(true) gives a date-only string, the same form createDefaultQuery
                    // produces.
                    startQuery = argStart.format3339(true);
                }
                if (argEnd.after(userEnd)) {
                    haveToUpdate = true;
                    endQuery = argEnd.format3339(true);
                }
                // The row is written only when the start or end actually moved outward.
                if (haveToUpdate) {
                    DateRangeQuery query = new DateRangeQuery(startQuery, endQuery);
                    queryMap.put(person.getId(), query.serialize());
                    saveQueryMap(content, metadata, queryMap);
                }
            }
            // the range messages are only built when verbose sync logging is enabled
            if (Log.isLoggable("CZSync", Log.VERBOSE)) {
                String argRange = params.getArguments(25);
                new StringBuilder("Metadatas for ").append(person.getId()).append(": ").append(updateRangeQuery);
                new StringBuilder("Arg range for ").append(person.getId()).append(": ").append(argRange);
            }
        }
        // Runs after argument 25 has been settled, so the parent sync sees a range whenever a
        // person was given.
        super.syncModel(context, content, session, params, person);
    }

    @Override
    public final void onSyncStarted(Person entity) {
        EventProvider.getBus().post(CalendarEventsSyncEvent.start(entity.getLocalId()));
    }

    @Override
    public final void onSyncFinished(Person entity) {
        EventProvider.getBus().post(CalendarEventsSyncEvent.finish(entity.getLocalId()));
    }

    @Override
    public final void onSyncFailed(Person entity, Exception exception) {
        Person person = entity;
        EventProvider.getBus().post(CalendarEventsSyncEvent.failed(person.getLocalId(),
                new CareAppException("Error while loading the calendar events for the id=" + person.getLocalId(), exception)));
    }

    @Override
    public final void onUpdateError(Context context, Content content, Exception exception, CalendarEvent entity) {
        // 404 Not found:
        if ((exception instanceof ServerException) && (exception instanceof NotFoundException)) {
            String messageHint = context.getString(R.string.module_calendar_sync_modification_discards);
            EventProvider.getBus().post(SyncEvent.entityGone(new CareAppException(messageHint)));
        }
    }

    @Override
    public final void onCreateError(Context context, Content content, Exception exception, CalendarEvent entity) {

    }

    @Override
    public final String[] getDependencies() {
        return moduleNames;
    }

    /**
     * Serializes the whole map, for every person, into the one row and updates it. The row must
     * already exist in the database.
     */
    private static void saveQueryMap(Content content, Metadata metadata, CalendarEvent.QueryMap queryMap) throws SQLException {
        metadata.setValue(queryMap.serialize());
        content.getDao(Metadata.class).update(metadata);
    }

    /**
     * Returns a window from 60 Julian days before today to 60 after, 121 days counting both ends,
     * as date-only strings. It uses two Time objects because setJulianDay changes the object it is
     * called on.
     */
    private static DateRangeQuery createDefaultQuery() {
        Time today = TimeUtils.today(true);
        Time futureTime = TimeUtils.today(true);
        today.setJulianDay(Calendars.getJulianDay(today) - 60);
        futureTime.setJulianDay(Calendars.getJulianDay(futureTime) + 60);
        return DateRangeQuery.create(today.format3339(true), futureTime.format3339(true));
    }
}
