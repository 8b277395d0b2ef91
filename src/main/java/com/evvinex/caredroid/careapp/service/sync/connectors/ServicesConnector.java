/*
 * Syncs a person's services through ServicesApi on top of BelovedModuleConnector, with rows linked
 * to their person by the person_local_id column. All sync work stays in the base class. This class
 * adds only ServicesSyncEvent posts for start, finish and failure, keyed by the person's local id.
 * Create and update errors are ignored, with no status saved and no event posted.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.ServicesSyncEvent;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Service;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.service.api.ServicesApi;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector;

public class ServicesConnector extends BelovedModuleConnector<Service> {

    // ------------------------------------------------------>

    private static final String TAG = ServicesConnector.class.getSimpleName();

    // ------------------------------------------------------>

    public ServicesConnector() {
        this(TRUE_FLAG);
    }

    /**
     * The only caller is the public constructor, which passes TRUE_FLAG.
     */
    private ServicesConnector(boolean useParentHash) {
        super(TAG, new ServicesApi(), "person_local_id", useParentHash);
    }

    // ------------------------------------------------------>

    @Override
    public final void onSyncStarted(Person cachedModel) {
        EventProvider.getBus().post(ServicesSyncEvent.start(cachedModel.getLocalId()));
    }

    @Override
    public final void onSyncFinished(Person cachedModel) {
        EventProvider.getBus().post(ServicesSyncEvent.finish(cachedModel.getLocalId()));
    }

    @Override
    public final void onSyncFailed(Person cachedModel, Exception e) {
        Person person = cachedModel;
        String errorMessage = "Error while loading the services for the person id=" + person.getLocalId();
        // The failure event wraps the cause with a message that names the person's local id.
        EventProvider.getBus().post(ServicesSyncEvent.failed(person.getLocalId(), new CareAppException(errorMessage, e)));

    }

    @Override
    public final void onUpdateError(Context context, Content content, Exception e, Service item) {

    }

    @Override
    public final void onCreateError(Context context, Content content, Exception e, Service item) {

    }

}
