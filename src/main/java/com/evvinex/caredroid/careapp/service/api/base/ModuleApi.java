package com.evvinex.caredroid.careapp.service.api.base;

import android.content.Context;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;

/**
 * Hooks run for a parent model S and child model T around a sync and to gather linked items.
 */
public interface ModuleApi<T extends BaseCachedModel, S extends BaseCachedModel> {
    LinkedItems getLinkedItems(Context context, Session session, SyncParameters syncParameters, S s);

    LinkedItems getLinkedItemsFor(Context context, Session session, SyncParameters syncParameters, S s, T t);

    void onPostSync(Context context, Session session, SyncParameters syncParameters, S s, T t);

    void onPreSync(Context context, Session session, SyncParameters syncParameters, S s, T t);
}
