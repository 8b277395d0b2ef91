/*
 * Untyped ModuleApi that supports linked-items lookup for one user only. getLinkedItems casts the
 * model to Person and passes only the session and that Person to getUserLinkedItems, which
 * subclasses override. The pair lookup and both sync hooks are final: the lookup always returns a
 * new empty LinkedItems, and the hooks do nothing.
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

public class UserModuleApi<T extends BaseCachedModel> implements ModuleApi {
    @Override // com.evvinex.caredroid.careapp.service.api.base.ModuleApi
    public LinkedItems getLinkedItems(Context context, Session session, SyncParameters syncParameters, BaseCachedModel baseCachedModel) throws ClientException, ServerException {
        // Passing a model that is not a Person throws ClassCastException; the context and sync
        // parameters are not forwarded.
        return getUserLinkedItems(session, (Person) baseCachedModel);
    }

    @Override // com.evvinex.caredroid.careapp.service.api.base.ModuleApi
    public final LinkedItems getLinkedItemsFor(Context context, Session session, SyncParameters syncParameters, BaseCachedModel baseCachedModel, BaseCachedModel baseCachedModel2) {
        return new LinkedItems();
    }

    @Override // com.evvinex.caredroid.careapp.service.api.base.ModuleApi
    public final void onPreSync(Context context, Session session, SyncParameters syncParameters, BaseCachedModel baseCachedModel, BaseCachedModel baseCachedModel2) {
    }

    @Override // com.evvinex.caredroid.careapp.service.api.base.ModuleApi
    public final void onPostSync(Context context, Session session, SyncParameters syncParameters, BaseCachedModel baseCachedModel, BaseCachedModel baseCachedModel2) {
    }

    /**
     * The default returns an empty LinkedItems rather than null.
     */
    public LinkedItems getUserLinkedItems(Session session, Person user) throws ClientException, ServerException {
        return new LinkedItems();
    }
}
