/*
 * Forwards every broadcast it receives, unfiltered, to PlatformReceiverProcessorService.enqueue,
 * so all handling happens in that service and not in onReceive.
 */
package com.evvinex.caredroid.careapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evvinex.caredroid.careapp.service.PlatformReceiverProcessorService;

public class PlatformReceiver extends BroadcastReceiver
{
    private static final String TAG = PlatformReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent)
    {
        PlatformReceiverProcessorService.enqueue(context, intent);
    }
}
