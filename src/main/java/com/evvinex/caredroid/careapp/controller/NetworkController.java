/*
 * Tracks whether the device has an active Wi-Fi or mobile connection and announces changes on the
 * app's event bus. The constructor reads the current state, then registers a receiver for
 * connectivity broadcasts on the application context. Each broadcast re-reads the state and posts
 * a NetworkStatusChangeEvent. The flags are read and written under the shared lock.
 */
package com.evvinex.caredroid.careapp.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.network.NetworkStatusChangeEvent;

/**
 * Application network controller
 *
 * Provides a singleton for monitoring network status and connectivity.
 *
 */
public class NetworkController {

private static final String tag = NetworkController.class.getSimpleName();
private static NetworkController instance;
private static final Object lock = new Object();
private final Context context;

private boolean wifiConnected = false;
private boolean mobileConnected = false;

public static synchronized NetworkController createInstance(Context context) {
    if (instance == null) {
        instance = new NetworkController(context.getApplicationContext());
    }
    return instance;
}

public static NetworkController getInstance() {
    synchronized (lock) {
        if (instance == null) {
            throw new IllegalStateException("Network controller instance invalid");
        }
        return instance;
    }
}

private NetworkController(Context context) {
    this.context = context;
    // The state is read, and an event posted, before the receiver is registered, so the flags hold
    // a real value from the start.
    refreshNetworkStatus();

    final IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    // The receiver is anonymous and no reference to it is kept, so it stays registered for as long
    // as the application context lives.
    this.context.registerReceiver(new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshNetworkStatus();
        }
    }, filter);
}

public final boolean isWifiConnected() {
    synchronized (lock) {
        return wifiConnected;
    }
}

public final boolean isConnected() {
    synchronized (lock) {
        return wifiConnected || mobileConnected;
    }
}

/**
 * Posts an event on every call, even when the state has not changed, so subscribers may see the
 * same value repeated.
 */
public final void refreshNetworkStatus() {
    synchronized (lock) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            // At most one flag is true, because the active network has a single type.
            wifiConnected = (networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
            mobileConnected = (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE);
            EventProvider.getBus().post(NetworkStatusChangeEvent.build(true));
        } else {
            wifiConnected = false;
            mobileConnected = false;
            EventProvider.getBus().post(NetworkStatusChangeEvent.build(false));
        }
    }
}

}
