/*
 * Minimal typed ModuleApi. Both sync hooks are final and empty, so subclasses cannot add pre- or
 * post-sync work here. Both linked-item queries return null, unlike the Person-based adapters in
 * this package, which return an empty LinkedItems. Callers must therefore handle a null result.
 */
package com.evvinex.caredroid.careapp.service.api.base;

import android.content.Context;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;
import java.sql.SQLException;

public class SimpleModuleApi<T extends BaseCachedModel, S extends BaseCachedModel> implements ModuleApi<T, S> {
    @Override // com.evvinex.caredroid.careapp.service.api.base.ModuleApi
    public final void onPreSync(Context context, Session session, SyncParameters syncParameters, S bean, T child) {
    }

    @Override // com.evvinex.caredroid.careapp.service.api.base.ModuleApi
    public final void onPostSync(Context context, Session session, SyncParameters syncParameters, S bean, T child) {
    }

    /**
     * Returns null by default; subclasses override this method, and getLinkedItemsFor, to supply
     * linked items.
     */
    @Override // com.evvinex.caredroid.careapp.service.api.base.ModuleApi
    public LinkedItems getLinkedItems(Context context, Session session, SyncParameters syncParameters, S bean) throws ServerException, SQLException, ClientException {
        return null;
    }

    @Override // com.evvinex.caredroid.careapp.service.api.base.ModuleApi
    public LinkedItems getLinkedItemsFor(Context context, Session session, SyncParameters syncParameters, S bean, T child) throws ServerException, ClientException {
        return null;
    }
}
