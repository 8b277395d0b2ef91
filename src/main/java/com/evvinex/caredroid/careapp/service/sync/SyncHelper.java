/*
 * Base for sync helpers: subclasses implement sync, getResult and cancel, and this class holds the
 * enforce state. Its static routines read sync markers stored as serialized user data on the app's
 * account and decide whether a sync is due. getMarkers deserializes those markers and returns
 * empty markers when there is no account or no data; saveMarkers writes them back. Both due checks
 * use a fixed 600-second threshold.
 */
package com.evvinex.caredroid.careapp.service.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SyncResult;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.CareDroidAuthorities;
import com.evvinex.caredroid.careapp.model.base.SyncMarkers;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.AccountServiceHelper;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseConnector;

import java.util.LinkedHashMap;

/**
 * Single class used to manage data synchronization.
 */
public abstract class SyncHelper {

    // ////////////////////////////////////////////////////////////////////////////////////////////////////
    // Members Region
    // ////////////////////////////////////////////////////////////////////////////////////////////////////

    private static final Object  lock         = new Object();
    /**
     * Starts as ENFORCE_NO_STATE and is replaced only through setEnforceState. It is protected so
     * subclasses can read it.
     */
    protected SyncAdapter.EnforceState enforceState = SyncAdapter.EnforceState.ENFORCE_NO_STATE;

    // ////////////////////////////////////////////////////////////////////////////////////////////////////
    // Sync Region
    // ////////////////////////////////////////////////////////////////////////////////////////////////////
    
    public static boolean shouldSyncForPerson(Context context, SyncParameters.Strategy strategy, long personId) {
        boolean shouldSync = true;
        SyncMarkers markers = null;

        // Determine if we need to sync
        if (strategy == SyncParameters.Strategy.FULL_FOR_PERSON_IF_NEEDED) {
            // Only FULL_FOR_PERSON_IF_NEEDED reads the markers. Any other strategy returns true
            // without reading them, so the log line prints null markers.
            markers = getMarkers(context);

            if (markers != null) {
                long now = System.currentTimeMillis();
                long lastFullSync = markers.getLastFullSyncForPerson(personId);
                if (lastFullSync > 0) {
                    // A marker of 0 or less means no recorded sync for this person, so it syncs. A
                    // sync 599,999 ms ago gives 599 s, so no sync; 600,000 ms gives 600 s, so
                    // sync.
                    shouldSync = (now - lastFullSync) / 1000 >= 600L;
                }
            }
        }

        Log.isLoggable("CZSync", Log.DEBUG);

        // Log markers if needed
        if (Log.isLoggable("CZSync", Log.VERBOSE)) {
            Log.d("CZSync", "Synchronization markers: " + markers);
        }

        return shouldSync;
    }

    /**
     * Uses the same 600-second test as shouldSyncForPerson, but against the account-wide last full
     * sync and with no strategy check.
     */
    public static boolean shouldSync(Context context) {
        boolean shouldSync = true;

        // Determine if we need to sync
        SyncMarkers markers = getMarkers(context);
        if (markers != null) {
            long now = System.currentTimeMillis();
            long lastFullSync = markers.getLastFullSync();
            if (lastFullSync > 0) {
                shouldSync = (now - lastFullSync) / 1000 >= 600L;
            }
        }

        Log.isLoggable("CZSync", Log.DEBUG);

        // Log markers if needed
        if (Log.isLoggable("CZSync", Log.VERBOSE)) {
            Log.d("CZSync", "Synchronization markers: " + markers);
        }

        return shouldSync;
    }

    /**
     * Helper method to retrieve a copy of the synchronization markers.
     * 
     * @param context The context in which to retrieve synchronization markers.
     * @return A filled structure containing all synchronization markers.
     */
    public static SyncMarkers getMarkers(Context context) {

        SyncMarkers markers;

        // The static lock serializes reads of the account data across threads; saveMarkers writes
        // without taking it.
        synchronized (lock) {
            // Starting with empty markers means a missing account still yields a non-null result,
            // so the null checks in the callers always pass.
            markers = new SyncMarkers();
            Account account = AccountServiceHelper.getAccount(context);
            if (account != null) {
                AccountManager instance = AccountManager.get(context);

                String userData = instance.getUserData(account, CareDroidAuthorities.markerPrefix);

                if (TextUtils.isEmpty(userData) == false) {
                    // Only non-empty user data is parsed. Missing or empty data gives fresh empty
                    // markers.
                    markers = SyncMarkers.deserialize(userData);
                } else {
                    markers = new SyncMarkers();
                }
            }
        }

        return markers;
    }

    /**
     * Save the synchronization markers to the given account.
     * 
     * @param context The context in which to save the markers.
     * @param markers The marker information to write into the account.
     */
    protected static void saveMarkers(Context context, SyncMarkers markers) {
        Account account = AccountServiceHelper.getAccount(context);
        // With no account, the markers are not saved and no error is raised.
        if (account != null) {
            AccountManager instance = AccountManager.get(context);
            // Replaces the whole stored string under markerPrefix, so any marker missing from the
            // passed object is lost.
            instance.setUserData(account, CareDroidAuthorities.markerPrefix, markers.serialize());
        }
    }

    public final void setEnforceState(SyncAdapter.EnforceState state) {
        enforceState = state;
    }

    /**
     * Called from SyncAdapter.Sync.run. Any exception it throws is handled there, posted as a
     * failed event and rethrown.
     */
    public abstract void sync() throws Exception;

    public abstract SyncResult getResult();

    /**
     * Called when the adapter's sync is cancelled or when logout starts, possibly on a different
     * thread from the one running sync.
     */
    public abstract void cancel();

    // ////////////////////////////////////////////////////////////////////////////////////////////////////
    // Synchronization Connectors Region
    // ////////////////////////////////////////////////////////////////////////////////////////////////////

    public static final class SyncConnectors extends LinkedHashMap<Integer, BaseConnector> {
    }
}
