/*
 * Syncs a person's medication scan sessions through MedicationScanApi on top of
 * BelovedModuleConnector. Remote create, update and delete, local delete and create-error handling
 * are overridden with empty bodies, so none of those steps touches the server or the local
 * database from this class. After the base syncModel returns,
 * ScanSessionTransferService.processScanSessions runs with the same context. Sync start, finish
 * and failure are posted as ScansSessionSyncEvent keyed by the person's local id. An update
 * failure that is a NotFoundException also posts an entity-gone event.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.ScansSessionSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.ScansSession;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.ScanSessionTransferService;
import com.evvinex.caredroid.careapp.service.api.MedicationScanApi;
import com.evvinex.caredroid.careapp.service.executor.exception.NotFoundException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector;
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;
import java.sql.SQLException;

public class ScansSessionConnector extends BelovedModuleConnector<ScansSession> {

    // ------------------------------------------------------>

    private static final String TAG = ScansSessionConnector.class.getSimpleName();

    // ------------------------------------------------------>

    public ScansSessionConnector() {
        // TRUE_FLAG is passed in the same position where SamplesConnector passes false.
        super(TAG, new MedicationScanApi(), "person_local_id", TRUE_FLAG);
    }

    @Override
    public final void syncModel(Context context, Content content, Session session, SyncParameters parameters, Person model) throws ClientException, SQLException, ServerException {
        super.syncModel(context, content, session, parameters, model);
        // This runs only if the base sync returns normally; an exception thrown by super skips it.
        ScanSessionTransferService.processScanSessions(context);
    }

    // ------------------------------------------------------>

    @Override
    public final void onSyncStarted(Person cachedModel) {
        EventProvider.getBus().post(ScansSessionSyncEvent.start(cachedModel.getLocalId()));
    }

    @Override
    public final void onSyncFinished(Person cachedModel) {
        EventProvider.getBus().post(ScansSessionSyncEvent.finish(cachedModel.getLocalId()));
    }

    @Override
    public final void onSyncFailed(Person cachedModel, Exception e) {
        Person person = cachedModel;
        String errorMessage = "Error while loading the medications scan status for the id=" + person.getLocalId();
        EventProvider.getBus().post(ScansSessionSyncEvent.failed(person.getLocalId(), new CareAppException(errorMessage, e)));
    }

    @Override
    public final void onUpdateError(Context context, Content content, Exception ex, ScansSession model) {
        // NotFoundException is tested inside the ServerException check. Every other error type is
        // ignored here without any event.
        if (ex instanceof ServerException) {
            if (ex instanceof NotFoundException) {
                String message = context.getString(R.string.module_medication_scan_sync_modification_discards);
                EventProvider.getBus().post(SyncEvent.entityGone(new CareAppException(message)));
            }
        }
    }

    @Override
    public final void onCreateError(Context context, Content content, Exception e, ScansSession model) {

    }

    @Override
    public final void deleteLocal(Context context, Content content, Person previousItem, ScansSession item) {

    }

    @Override
    public final void deleteRemote(Context context, Content content, Session session, SyncParameters parameters, Person cachedModel, ScansSession model) {

    }

    @Override
    public final void createRemote(Context context, Content content, Session session, SyncParameters parameters, Person cachedModel, ScansSession model) {

    }

    @Override
    public final void updateRemote(Context context, Content content, Session session, SyncParameters parameters, Person cachedModel, ScansSession model) {

    }

}
