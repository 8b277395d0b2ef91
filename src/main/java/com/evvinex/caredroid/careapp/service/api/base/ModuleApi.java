/*
 * Per-module sync contract over two cached model types, with S as the parent model and T as the
 * child model. getLinkedItems takes a parent alone and getLinkedItemsFor takes a parent-child
 * pair. onPreSync and onPostSync are void hooks that take that same pair.
 */
package com.evvinex.caredroid.careapp.service.api.base;

import android.content.Context;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;
import java.sql.SQLException;

public interface ModuleApi<T extends BaseCachedModel, S extends BaseCachedModel> {
    /**
     * Only this method also declares SQLException, so implementations may throw database errors
     * from it.
     */
    LinkedItems getLinkedItems(Context context, Session session, SyncParameters syncParameters, S s) throws ClientException, ServerException, SQLException;

    LinkedItems getLinkedItemsFor(Context context, Session session, SyncParameters syncParameters, S s, T t) throws ClientException, ServerException;

    void onPostSync(Context context, Session session, SyncParameters syncParameters, S s, T t) throws ClientException, ServerException;

    void onPreSync(Context context, Session session, SyncParameters syncParameters, S s, T t) throws ClientException, ServerException;
}
