/*
 * Requests the membership status for the session on each sync2 call through a static
 * MembershipStatusApi call. The connector has no model type, and context, content, parameters,
 * model and syncResult are not used.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;
import android.content.SyncResult;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.sync.api.MembershipStatusApi;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseConnector;
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;

public class MembershipStatusConnector extends BaseConnector {

    private final MembershipStatusApi statusApi;

    public MembershipStatusConnector() {
        // TRUE_FLAG is passed to BaseConnector unchanged.
        super(TRUE_FLAG);
        statusApi = new MembershipStatusApi();
    }

    @Override
    public final void sync2(Context context, Content content, Session session, SyncParameters parameters,
            Object model, SyncResult syncResult) throws ClientException, ServerException {
        // No result is handled here; a ClientException or ServerException from the request
        // propagates out of sync2.
        MembershipStatusApi.requestMembershipStatus(session);
    }
}
