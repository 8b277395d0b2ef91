/*
 * Contract for one synchronization unit. sync2 receives the context, content, session, parameters,
 * a shared cached-data object and the SyncResult, and may throw any exception.
 */
package com.evvinex.caredroid.careapp.service.sync;

import android.content.Context;
import android.content.SyncResult;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;

public interface SyncConnector {

    /**
     * Synchronize something with this connector.
     */
    void sync2(Context context, Content content, Session session, SyncParameters syncParameters,
        Object cachedData, SyncResult result) throws Exception;
}
