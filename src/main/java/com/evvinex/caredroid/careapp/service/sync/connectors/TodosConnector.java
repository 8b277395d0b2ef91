package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.events.sync.TodosSyncEvent;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Todo;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.service.api.TodoApi;
import com.evvinex.caredroid.careapp.service.executor.exception.NotFoundException;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector;

public class TodosConnector extends BelovedModuleConnector<Todo> {

    // ------------------------------------------------------>

    private static final String TAG = TodosConnector.class.getSimpleName();

    // ------------------------------------------------------>

    public TodosConnector() {
        super(TAG, new TodoApi(), "person_local_id", false);
    }

    // ------------------------------------------------------>

    @Override
    public final void onSyncStarted(Person cachedModel) {
        EventProvider.getBus().post(TodosSyncEvent.start(cachedModel.getLocalId()));
    }

    @Override
    public final void onSyncFinished(Person cachedModel) {
        EventProvider.getBus().post(TodosSyncEvent.finish(cachedModel.getLocalId()));
    }

    @Override
    public final void onSyncFailed(Person cachedModel, Exception e) {
        Person person = cachedModel;
        String errorMessage = "Error while loading the todos for the id=" + person.getLocalId();
        // The failure event wraps the cause with a message that names the person's local id.
        EventProvider.getBus().post(TodosSyncEvent.failed(person.getLocalId(), new CareAppException(errorMessage, e)));
    }

    @Override
    public final void onUpdateError(Context context, Content content, Exception deleteException, Todo item) {
        if (deleteException instanceof NotFoundException) {
            String message = context.getString(R.string.module_todo_sync_modification_discards);
            EventProvider.getBus().post(SyncEvent.entityGone(new CareAppException(message)));
        }
    }

    @Override
    public final void onCreateError(Context context, Content content, Exception e, Todo item) {

    }

}
