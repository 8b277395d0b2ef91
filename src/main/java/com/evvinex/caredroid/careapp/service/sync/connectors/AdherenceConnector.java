/*
 * Runs the adherence sync for one person by calling the data-points connector and then the events
 * connector. The pair is bracketed by a start event and then either a finish or a failed event on
 * the event bus. Each sub-sync has its own try block, so a failure in the first does not stop the
 * second, and the failed event is posted if either one threw. For a system-triggered full sync,
 * the editing flag of every data point is cleared before either connector runs.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;
import android.content.SyncResult;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.AdherenceSyncEvent;
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseConnector;
import com.j256.ormlite.stmt.UpdateBuilder;
import java.sql.SQLException;

public class AdherenceConnector extends BaseConnector {

    /**
     * Returned by getDependencies as the data types this connector depends on.
     */
    private static final String[] dataTypes = new String[] {
            "medications"
    };

    private final AdherenceEventsConnector eventsConnector;
    private final AdherenceDataPointsConnector dataPointsConnector;

    public AdherenceConnector() {
        super(TRUE_FLAG);
        eventsConnector = new AdherenceEventsConnector();
        dataPointsConnector = new AdherenceDataPointsConnector();
    }

    @Override
    public final String[] getDependencies() {
        return dataTypes;
    }

    @Override
    public final void sync2(Context context, Content content, Session session, SyncParameters parameters, Object model, SyncResult result) throws SQLException {
        // The model must be a Person; any other type throws ClassCastException here.
        Person person = (Person) model;
        // success1 tracks the events connector and success2 the data points; if both fail,
        // exception ends up holding the events connector's error because that connector runs
        // second.
        boolean success1 = true;
        boolean success2 = true;
        Exception exception = null;

        // Read once, before the sub-syncs, so the events posted below carry this value even if
        // AdherenceEventsConnector later fills slot 50 with its default date range.
        String argument = null;
        if (parameters != null) {
            argument = parameters.getArguments(50);
        }

        SyncParameters.Strategy strategy = null;
        if (parameters != null) {
            strategy = parameters.getStrategy();
        }
        if (strategy == SyncParameters.Strategy.FULL_BY_SYSTEM) {
            // The update has no where clause, so it resets is_editing on every AdherenceDataPoint
            // row, for all persons.
            final UpdateBuilder<AdherenceDataPoint, Long> updateBuilder = Content.getInstance().getDao(AdherenceDataPoint.class).updateBuilder();
            updateBuilder.updateColumnValue("is_editing", false);
            updateBuilder.update();
        }
        EventProvider.getBus().post(AdherenceSyncEvent.start(person.getLocalId(), argument));
        try {
            dataPointsConnector.sync2(context, content, session, parameters, model, result);
        } catch (Exception e) {
            exception = e;
            success2 = false;
        }
        try {
            eventsConnector.sync2(context, content, session, parameters, model, result);
        } catch (Exception e) {
            exception = e;
            success1 = false;
        }

        if (success1 && success2) {
            EventProvider.getBus().post(AdherenceSyncEvent.finish(person.getLocalId(), argument));
        } else {
            EventProvider.getBus().post(AdherenceSyncEvent.failed(person.getLocalId(), new CareAppException("Error while syncing the adherence for the id=" + person.getLocalId(), exception), argument));
        }

    }
}
