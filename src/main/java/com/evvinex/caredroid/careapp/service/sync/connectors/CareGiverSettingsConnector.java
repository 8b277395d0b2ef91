/*
 * Syncs a person's caregiver settings using the behaviour of the shared module connector. It adds
 * only bus events: start, finish and failure, keyed by the person's local id. After an update
 * fails with a not-found server error, it posts an entity-gone event carrying a localized message.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.CareGiverSettingsSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.model.CareGiverSettings;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.service.api.CareGiverSettingsApi;
import com.evvinex.caredroid.careapp.service.executor.exception.NotFoundException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector;

public class CareGiverSettingsConnector extends BelovedModuleConnector<CareGiverSettings> {
    private static final String TAG = CareGiverSettingsConnector.class.getSimpleName();

    public CareGiverSettingsConnector() {
        // Unlike the calendar and contacts connectors, which pass false here, this one passes
        // TRUE_FLAG to the base class.
        super(TAG, new CareGiverSettingsApi(), "person_local_id", TRUE_FLAG);
    }

    @Override
    public final void onSyncStarted(Person entity) {
        EventProvider.getBus().post(CareGiverSettingsSyncEvent.start(entity.getLocalId()));
    }

    @Override
    public final void onSyncFinished(Person entity) {
        EventProvider.getBus().post(CareGiverSettingsSyncEvent.finish(entity.getLocalId()));
    }

    @Override
    public final void onSyncFailed(Person entity, Exception exception) {
        Person person = entity;
        EventProvider.getBus().post(CareGiverSettingsSyncEvent.failed(person.getLocalId(),
                new CareAppException("Error while loading the caregiver settings for the id=" + person.getLocalId(), exception)));
    }

    @Override
    public final void onUpdateError(Context context, Content content, Exception exception, CareGiverSettings entity) {
        // 404 Not found:
        if ((exception instanceof ServerException) && (exception instanceof NotFoundException)) {
            String messageHint = context.getString(R.string.module_caregiver_sync_modification_discards);
            EventProvider.getBus().post(SyncEvent.entityGone(new CareAppException(messageHint)));
        }
    }

    @Override
    public final void onCreateError(Context context, Content content, Exception exception, CareGiverSettings entity) {

    }
}
