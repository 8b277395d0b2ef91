/*
 * Registers the session for push messages through GCMHelper. It does so only when the sync
 * strategy is full and Google Play services are available. Every other sync does nothing, and no
 * events are posted.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;
import android.content.SyncResult;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseConnector;
import com.evvinex.caredroid.careapp.ui.notifications.GCMHelper;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;

public class GcmConnector extends BaseConnector {
    private static final String TAG = GcmConnector.class.getSimpleName();

    public GcmConnector() {
        super(TRUE_FLAG);
    }

    @Override
    public final void sync2(Context context, Content content, Session session, SyncParameters syncParams, Object argument, SyncResult syncResult) {
        if (syncParams.getStrategy().isFull() && PlatformUtils.isGooglePlayServicesEnabled()) {
            GCMHelper.getInstance().register(session);
        }
    }
}
