/*
 * Handles cloud messages on the IntentService worker thread and turns them into sync requests. The
 * "sync" extra either reads "true", which asks for a full user sync when no sync is running and
 * the device is online, or holds JSON naming a person and connector keys, which becomes a partial
 * sync for that person. When a full sync is skipped, the same string still goes through the JSON
 * branch. Any exception in that branch is caught and dropped.
 */
package com.evvinex.caredroid.careapp.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.controller.NetworkController;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.sync.SyncHelperMain;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GcmIntentService extends IntentService
{
    private static final String tag = GcmIntentService.class.getSimpleName();

    /**
     * Gson target for the sync JSON: personId binds by its field name, and connectorKeys binds to
     * the "connectors" array.
     */
    private static final class GcmParams
    {
        String personId;
        @SerializedName("connectors")
        String[] connectorKeys;
    }

    public GcmIntentService()
    {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging.getInstance(this);

        String messageType = GoogleCloudMessaging.getMessageType(intent);

        if (extras != null && !extras.isEmpty())
        { // has effect of unparcelling Bundle
            // messageType is dereferenced here, so it must be non-null whenever extras are
            // present.
            if (messageType.equals("gcm"))
            {
                // Request a sync from the backend
                StringBuilder sb = new StringBuilder();
                sb.append("Received: ");
                sb.append(extras.toString());

                // A missing extra defaults to "false", so only the exact string "true" selects a
                // full sync.
                final String sync = extras.getString("sync", "false");
                final boolean fullSync = sync.equals("true");

                if (fullSync && !SyncService.isSyncActive(getApplicationContext()) &&
                    NetworkController.getInstance().isConnected())
                {
                    SyncService.requestUserSync(getApplicationContext());
                }
                else
                {
                    try
                    {
                        final String syncParams = extras.getString("sync", null);
                        if (!TextUtils.isEmpty(syncParams))
                        {
                            final GcmParams params = GsonFactory.getCacheFactory().fromJson(syncParams,
                                                                                                GcmParams.class);

                            // Both a connector array and a non-empty person id are required;
                            // otherwise no sync is requested.
                            if (params.connectorKeys != null && !TextUtils.isEmpty(params.personId))
                            {
                                final List<Integer> connectors = SyncHelperMain.getConnectorKeys(
                                    params.connectorKeys);

                                // Connector 12 is always appended, so the list returned by
                                // getConnectorKeys must accept additions.
                                connectors.add(Integer.valueOf(12));

                                final Integer connectorArray[] = new Integer[connectors.size()];
                                connectors.toArray(connectorArray);
                                final Person person = OrmLiteUtils.findPersonByStringId(params.personId);
                                // A person id with no stored match ends quietly, without a
                                // request.
                                if (person != null)
                                {
                                    SyncService.requestPartialPersonSync(getApplicationContext(), person.getLocalId(), connectorArray);
                                }
                            }
                        }
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
        }
    }
}
