/*
 * Synchronizes Upload entities owned by a Person through the ModuleConnector.sync2 steps, which
 * filter rows by person_local_id. The sync hooks post UploadsSyncEvent start, finish and failed
 * events keyed by the person's local id. createRemote adds local file cleanup after the base
 * creation. Of the error hooks, only update errors caused by NotFoundException raise a user-facing
 * event.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.events.sync.UploadsSyncEvent;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Upload;
import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.UploadApi;
import com.evvinex.caredroid.careapp.service.executor.exception.NotFoundException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;
import java.sql.SQLException;

/**
 * Connector in charge of synchronizing uploads remotely
 */
public class UploadConnector extends BelovedModuleConnector<Upload> {

    // ------------------------------------------------------------------------------------------
    // CONSTRUCTORS
    // ------------------------------------------------------------------------------------------

    public UploadConnector() {
        // Passes person_local_id as the parent column used in every sync2 query, and false as the
        // enabled flag, so isEnabled reports false for this connector.
        super(TAG, new UploadApi(), "person_local_id", false);
    }

    // ------------------------------------------------------------------------------------------
    // BELOVED MODULE SYNC IMPLEMENTATION
    // ------------------------------------------------------------------------------------------

    @Override
    public final void onSyncStarted(final Person beloved) {
        // Send sync started event
        EventProvider.getBus().post(UploadsSyncEvent.start(beloved.getLocalId()));
    }

    /**
     * sync2 posts this only after deletions, creations, the synced-entity pass, dirty updates and
     * syncModel have all returned without throwing.
     */
    @Override
    public final void onSyncFinished(final Person beloved) {
        // Send sync finished event
        EventProvider.getBus().post(UploadsSyncEvent.finish(beloved.getLocalId()));
    }

    /**
     * sync2 calls this from its catch block before logging and handleSyncException; the cause is
     * wrapped in a message that carries the person's local id.
     */
    @Override
    public final void onSyncFailed(final Person beloved, final Exception exception) {
        // Send sync failed event
        EventProvider.getBus().post(UploadsSyncEvent.failed(beloved.getLocalId(),
                new CareAppException("Error while loading the upload for the id=" + beloved.getLocalId(), exception)));
    }

    // ------------------------------------------------------------------------------------------
    // BELOVEDS MODULE SYNC IMPLEMENTATION
    // ------------------------------------------------------------------------------------------

    @Override
    public final void  createRemote(final Context context, final Content resolver, final Session session, final SyncParameters parameters, final Person beloved, Upload entity) throws SQLException, ClientException {
        // Only ServerException is caught here; SQLException and ClientException propagate through
        // syncNew to the catch in sync2, which skips the remaining steps.
        try {
            // Create entity remotely with file
            super.createRemote(context, resolver, session, parameters, beloved, entity);
            // Locally clear file
            entity.deleteOriginalFile(context);
            // Clears the path on the in-memory object too, so it matches the row updated below.
            entity.setUploadLocalFilePath(null);
            // Update entity in database
            final UpdateBuilder<Upload, Long> updateBuilder = resolver.getDao(Upload.class).updateBuilder();
            // A single-column update is used because the base call reloads and saves its own copy
            // with is_new false, while this entity still holds is_new true; saving the whole
            // object would write that stale flag back.
            updateBuilder
                    .updateColumnValue("upload_local_file_path", null)
                    .where()
                    .eq("_id", entity.getLocalId());
            // The where clause on _id limits the update to this one upload row.
            resolver.getDao(Upload.class).update(updateBuilder.prepare());
        } catch (ServerException sex) {
            // Records STATUS_FAILED_TO_UPLOAD_PICTURE instead of rethrowing, so syncNew carries on
            // with the next upload.
            ContentProcessor.updateRestStatus(resolver, Upload.class, entity, sex, RestStatus.STATUS_FAILED_TO_UPLOAD_PICTURE);
        }
    }

    @Override
    public final void onCreateError(final Context context, final Content resolver, final Exception exception, final Upload data) {
        // Nothing to do on creation errors
    }

    /**
     * Runs from handleUpdateError after its own handling, where a NotFoundException has already
     * deleted the row locally.
     */
    @Override
    public final void onUpdateError(final Context context, final Content resolver, final Exception exception, final Upload data) {
        // Only a NotFoundException posts SyncEvent.entityGone with the localized discard message;
        // other failures post nothing from here.
        if (exception instanceof NotFoundException) {
            // Build message
            final String message = context.getString(R.string.module_upload_sync_modification_discards);
            // Send event
            EventProvider.getBus().post(SyncEvent.entityGone(new CareAppException(message)));
        }
    }

    // ------------------------------------------------------------------------------------------
    // TAG
    // ------------------------------------------------------------------------------------------

    private static final String TAG = UploadConnector.class.getSimpleName();

}
