/*
 * Pushes a person's local adherence data points to the server but never downloads them, since
 * syncModel is overridden with an empty body. Both the update hook and the create hook forward to
 * the base createRemote, each guarded by the point's server id. updateRemote forwards only points
 * that have an id, and createRemote only points that lack one. The error and lifecycle hooks are
 * empty, so this connector posts no events of its own; AdherenceConnector posts them around the
 * whole run.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.AdherenceDataPointsApi;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector;
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;
import java.sql.SQLException;

public class AdherenceDataPointsConnector extends BelovedModuleConnector<AdherenceDataPoint> {

    private static final String className = AdherenceDataPointsConnector.class.getCanonicalName();

    public AdherenceDataPointsConnector() {
        // Rows are tied to their person through the person_local_id column.
        super(className, new AdherenceDataPointsApi(), "person_local_id", false);
    }

    @Override
    public final void syncModel(Context context, Content content, Session session, SyncParameters parameters, Person model) {
        // Don't sync the data points
    }

    @Override
    public final void updateRemote(Context context, Content content, Session session, SyncParameters parameters, Person beloved, AdherenceDataPoint model) throws SQLException, ClientException, ServerException {
        Person person = beloved;
        AdherenceDataPoint adherenceDataPoint = model;
        // A point with no server id is skipped here and handled by createRemote, while a point
        // with an id is sent through the base create path, not through an update call.
        if (!TextUtils.isEmpty(adherenceDataPoint.getId())) {
            super.createRemote(context, content, session, parameters, person, adherenceDataPoint);
        }
    }

    @Override
    public final void onUpdateError(Context context, Content content, Exception exception, AdherenceDataPoint model) {
    }

    @Override
    public final void onSyncFinished(Person beloved) {
    }

    @Override
    public final void onSyncFailed(Person model, Exception exception) {
    }

    @Override
    public final void createRemote(Context context, Content content, Session session, SyncParameters parameters, Person beloved, AdherenceDataPoint model) throws SQLException, ClientException, ServerException {
        Person person = beloved;
        AdherenceDataPoint adherenceDataPoint = model;
        // The opposite guard to updateRemote's, so a given point passes exactly one of the two
        // checks.
        if (TextUtils.isEmpty(adherenceDataPoint.getId())) {
            super.createRemote(context, content, session, parameters, person, adherenceDataPoint);
        }
    }

    @Override
    public final void onCreateError(Context context, Content content, Exception exception, AdherenceDataPoint model) {
    }

    @Override
    public final void onSyncStarted(Person model) {
    }
}
