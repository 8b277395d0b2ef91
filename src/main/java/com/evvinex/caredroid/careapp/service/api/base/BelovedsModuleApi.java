/*
 * Adapts the untyped ModuleApi to Person-based hooks. Each interface method casts the first model
 * to Person and the second to T, then forwards to a matching public hook. By default the hooks
 * return a new empty LinkedItems or do nothing, so a subclass overrides only the hooks it needs.
 */
package com.evvinex.caredroid.careapp.service.api.base;

import android.content.Context;

import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;

public class BelovedsModuleApi<T extends BaseCachedModel> implements ModuleApi {
    public interface Contract {
    }

    @Override // com.evvinex.caredroid.careapp.service.api.base.ModuleApi
    public LinkedItems getLinkedItems(Context context, Session session, SyncParameters syncParameters, BaseCachedModel baseCachedModel) throws ClientException, ServerException {
        // Passing a model that is not a Person throws ClassCastException here. The context is not
        // forwarded, because getPersonLinkedItems takes only session, sync parameters and person.
        return getPersonLinkedItems(session, syncParameters, (Person) baseCachedModel);
    }

    @Override // com.evvinex.caredroid.careapp.service.api.base.ModuleApi
    public LinkedItems getLinkedItemsFor(Context context, Session session, SyncParameters syncParameters, BaseCachedModel baseCachedModel, BaseCachedModel baseCachedModel2) throws ClientException, ServerException {
        // The cast to T is unchecked because of erasure, so a wrong child type fails only where
        // the hook uses it as T.
        return getLinkedItemsForPerson(context, session, syncParameters, (Person) baseCachedModel, (T) baseCachedModel2);
    }

    @Override // com.evvinex.caredroid.careapp.service.api.base.ModuleApi
    public void onPreSync(Context context, Session session, SyncParameters syncParameters, BaseCachedModel baseCachedModel, BaseCachedModel baseCachedModel2) throws ClientException, ServerException {
        onPreSyncPerson(context, session, syncParameters, (Person) baseCachedModel, (T) baseCachedModel2);
    }

    @Override // com.evvinex.caredroid.careapp.service.api.base.ModuleApi
    public void onPostSync(Context context, Session session, SyncParameters syncParameters, BaseCachedModel baseCachedModel, BaseCachedModel baseCachedModel2) throws ClientException, ServerException {
        onPostSyncPerson(context, session, syncParameters, (Person) baseCachedModel, (T) baseCachedModel2);
    }

    /**
     * The default returns a new empty LinkedItems rather than null.
     */
    public LinkedItems getPersonLinkedItems(Session session, SyncParameters syncParameters, Person person) throws ClientException, ServerException {
        return new LinkedItems();
    }

    public LinkedItems getLinkedItemsForPerson(Context context, Session session, SyncParameters syncParameters, Person person, T t) throws ClientException, ServerException {
        return new LinkedItems();
    }

    /**
     * Does nothing by default. onPostSyncPerson below is the same empty hook for the post-sync
     * call.
     */
    public void onPreSyncPerson(Context context, Session session, SyncParameters syncParameters, Person person, T t) throws ClientException, ServerException {
    }

    public void onPostSyncPerson(Context context, Session session, SyncParameters syncParameters, Person person, T t) throws ClientException, ServerException {
    }
}
