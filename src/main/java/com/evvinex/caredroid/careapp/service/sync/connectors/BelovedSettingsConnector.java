/*
 * Syncs one person's settings through the shared BelovedModuleConnector logic, using
 * BelovedsSettingsApi and the person_local_id column to tie rows to their person. Its hooks turn
 * the base connector's progress into BelovedsSettingsSyncEvent start, finish and failed events
 * keyed by the person's local id. A not-found response to an update posts an entity-gone event
 * with a localized message, and create errors are ignored.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.BelovedsSettingsSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.service.api.BelovedsSettingsApi;
import com.evvinex.caredroid.careapp.service.executor.exception.NotFoundException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector;

public class BelovedSettingsConnector extends BelovedModuleConnector<Settings> {

    private static final String className = BelovedSettingsConnector.class.getSimpleName();

    public BelovedSettingsConnector() {
        super(className, new BelovedsSettingsApi(), "person_local_id", TRUE_FLAG);
    }

    @Override
    public final void onUpdateError(Context context, Content content, Exception exception, Settings model) {
        // Only a not-found error produces a user-facing message; any other update error is dropped
        // here.
        if (exception instanceof ServerException) {
            if (exception instanceof NotFoundException) {
                final String message = context.getString(R.string.module_settings_sync_modification_discards);
                EventProvider.getBus().post(SyncEvent.entityGone(new CareAppException(message)));
            }
        }
    }

    @Override
    public final void onSyncFinished(Person beloved) {
        EventProvider.getBus().post(BelovedsSettingsSyncEvent.finish(beloved.getLocalId()));
    }

    @Override
    public final void onSyncFailed(Person model, Exception exception) {
        final Person person = model;
        // The original exception is kept as the cause, and the message names the person's local
        // id.
        EventProvider.getBus().post(BelovedsSettingsSyncEvent.failed(person.getLocalId(), new CareAppException("Error while loading the settings for the id=" + person.getLocalId(), exception)));
    }

    /**
     * Create errors are ignored, so no event is posted for them.
     */
    @Override
    public final void onCreateError(Context context, Content content, Exception exception, Settings model) {
    }

    @Override
    public final void onSyncStarted(Person beloved) {
        EventProvider.getBus().post(BelovedsSettingsSyncEvent.start(beloved.getLocalId()));
    }
}
