/*
 * Downloads adherence events for one person over a date range held in argument slot 50 of the sync
 * parameters. When that slot is empty, syncModel fills it with a default range computed in the
 * person's time zone and then hands over to the base syncModel. Local events are never pushed:
 * createRemote and updateRemote are empty, as are all the error and lifecycle hooks.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.AdherenceEvent;
import com.evvinex.caredroid.careapp.model.DateRangeQuery;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.AdherenceEventsApi;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.SettingsUtils;
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;

import java.util.TimeZone;
import java.sql.SQLException;

import org.joda.time.DateTime;
import org.joda.time.DurationFieldType;
import org.joda.time.LocalDate;

public class AdherenceEventsConnector extends BelovedModuleConnector<AdherenceEvent> {

    private static final String className = AdherenceEventsConnector.class.getCanonicalName();

    @Override
    public final void syncModel(Context context, Content content, Session session, SyncParameters parameters, Person model) throws ClientException, SQLException, ServerException {
        // parameters is used without a null check, so callers must pass one.
        Person person = model;

        // If the argument has been set to none, set it to the default ...
        if (parameters.getArguments(50) == null) {
            // The range is computed in the time zone set for this person, so week boundaries
            // follow that zone.
            TimeZone defaultTimeZone = SettingsUtils.getTimeZone(person.getLocalId());

            // Default sync date range, from one week back to two weeks ahead
            LocalDate start = getStartOfRange(defaultTimeZone);
            LocalDate end = getEndOfRange(defaultTimeZone);

            // The range is written back into the caller's SyncParameters, so any later reader of
            // the same object sees it and the default is not recomputed on a later call.
            final String range = DateRangeQuery.create(DateUtils.formatIsoDate(start), DateUtils.formatIsoDate(end)).serialize();
            parameters.setArguments(50, range);
        }

        super.syncModel(context, content, session, parameters, person);
    }

    /**
     * Takes the beginning of the current week in the zone and steps back one week; for example, if
     * the current week began on the 8th, the range starts on the 1st.
     */
    public static LocalDate getStartOfRange(TimeZone timeZone) {
        final long currentTimeMillis = System.currentTimeMillis();
        final DateTime startDateTime = DateUtils.startOfWeekInZone(currentTimeMillis, timeZone);
        return startDateTime.withFieldAdded(DurationFieldType.weeks(), -1).toLocalDate();
    }

    /**
     * Steps forward two weeks from the beginning of the current week: with a week beginning on the
     * 8th the end is the 22nd. Together with getStartOfRange, the default range therefore spans
     * three weeks, from the 1st to the 22nd.
     */
    public static LocalDate getEndOfRange(TimeZone timeZone) {
        final DateTime dateTime = DateUtils.startOfWeekInZone(System.currentTimeMillis(), timeZone);
        return dateTime.withFieldAdded(DurationFieldType.weeks(), 2).toLocalDate();
    }

    public AdherenceEventsConnector() {
        // Rows are matched to their person through person_local_id.
        super(className, new AdherenceEventsApi(), "person_local_id", TRUE_FLAG);
    }

    @Override
    public final void updateRemote(Context context, Content content, Session session, SyncParameters parameters, Person beloved, AdherenceEvent model) {
    }

    @Override
    public final void onUpdateError(Context context, Content content, Exception exception, AdherenceEvent model) {
    }

    @Override
    public final void onSyncFinished(Person beloved) {
    }

    @Override
    public final void onSyncFailed(Person model, Exception exception) {
    }

    @Override
    public final void createRemote(Context context, Content content, Session session, SyncParameters parameters, Person beloved, AdherenceEvent model) {
    }

    @Override
    public final void onCreateError(Context context, Content content, Exception exception, AdherenceEvent model) {
    }

    @Override
    public final void onSyncStarted(Person model) {
    }
}
