package com.evvinex.caredroid.careapp.service.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;

public class SyncService extends Service {
    /**
     * Class tag
     */
    private static final String TAG = SyncService.class.getSimpleName();
    /**
     * Key of the Bundle extra that carries the serialized SyncParameters to the adapter.
     */
    public static final String syncParametersKey = Authorities.keyName(TAG, "syncParameters");

    /**
     * Mutex for thread safe declarations
     */
    private static final Object lock = new Object();



    /**
     * Synchronization adapter instance
     */
    private static SyncAdapter syncAdapter = null;

    /**
     * False until onCreate has created the adapter.
     */
    public static boolean isSyncing() {
        return syncAdapter != null ? syncAdapter.isSyncing() : false;
    }

    @Override
    public void onCreate() {
        synchronized (lock) {
            // One adapter for the whole process; recreating the service reuses it.
            if (syncAdapter == null) {
                syncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // Assumes onCreate has already run; syncAdapter is null before that.
        return syncAdapter.getSyncAdapterBinder();
    }

    public static void setEnforceState(SyncAdapter.EnforceState enforceState) {
        if (syncAdapter != null) {
            syncAdapter.setEnforceState(enforceState);
        }
    }

    /***********************************************************************************************
     *
     * Synchronization related methods
     *
     ***********************************************************************************************/

    /**
     * Request for a user full resynchronization
     *
     * @param context used for synchronization
     */
    public static void requestUserSync(final Context context) {
        final SyncParameters parameters = new SyncParameters(SyncParameters.Strategy.FULL_BY_USER);
        requestSync(context, parameters);
    }

    /**
     * Request for a general resynchronization for content types, with an optional argument
     * (see argument data type)
     *
     * @param context used for synchronization
     */
    public static void requestContentSync(final Context context, final SyncParameters.Argument argument, final Integer... contentTypes) {
        final SyncParameters parameters = new SyncParameters(SyncParameters.Strategy.FULL_FOR_CONTENT);
        // With no content types given, the list may end up empty, which SyncHelperMain treats as
        // all content.
        parameters.setContentTypes(contentTypes);
        parameters.setArguments(argument);
        requestSync(context, parameters);
    }

    /**
     * Request for a person full resynchronization
     *
     * @param context used for synchronization
     */
    public static void requestPersonSync(final Context context, final long personId) {
        // Person id 0 is silently ignored; SyncHelperMain would abort a person sync with id 0.
        if (personId != 0) {
            final SyncParameters parameters = new SyncParameters(SyncParameters.Strategy.FULL_FOR_PERSON);
            parameters.setPersonId(personId);
            requestSync(context, parameters);
        }
    }

    /**
     * Request for a person partial resynchronization
     *
     * @param context used for synchronization
     */
    public static void requestPartialPersonSync(final Context context, final long personId, final Integer... contentTypes) {
        if (personId != 0) {
            final SyncParameters parameters = new SyncParameters(SyncParameters.Strategy.PARTIAL_FOR_PERSON);
            parameters.setPersonId(personId);
            parameters.setContentTypes(contentTypes);
            requestSync(context, parameters);
        }
    }

    /**
     * Request for a person partial resynchronization for a given content type and an optional argument
     *
     * @param context used for synchronization
     */
    public static void requestPersonContentSync(final Context context, final long personId,
            final int contentType, SyncParameters.Argument argument) {
        if (personId != 0) {
            final SyncParameters parameters = new SyncParameters(SyncParameters.Strategy.PARTIAL_FOR_PERSON);
            parameters.setPersonId(personId);
            parameters.setContentTypes(contentType);
            parameters.setArguments(argument);
            requestSync(context, parameters);
        }
    }

    /**
     * Request a synchronization if tagged as outdated. The strategy can be a full sync
     * on a person or a complete sync based on the personId parameters value. Use -1
     * as personId to request a complete sync.
     *
     * @param context used for synchronization
     * @param personId person local identifier, use -1 for a complete sync
     * @return true if a synchronization has been requested
     */
    public static boolean syncIfNeeded(Context context, long personId) {
        boolean done = false;

        final SyncParameters parameters = new SyncParameters();
        // -1 selects a general user sync; every other value, including 0, is treated as a person
        // id.
        if (personId != -1) {
            done = SyncHelperMain.shouldSyncForPerson(context, SyncParameters.Strategy.FULL_FOR_PERSON_IF_NEEDED, personId);
            parameters.setStrategy(SyncParameters.Strategy.FULL_FOR_PERSON_IF_NEEDED);
            parameters.setPersonId(personId);
        } else {
            done = SyncHelperMain.shouldSync(context);
            parameters.setStrategy(SyncParameters.Strategy.FULL_BY_USER);
        }

        if (done) {
            requestSync(context, parameters);
        }
        return done;
    }

    /**
     * Cancel a synchronization
     * @param context used for synchronization
     */
    public static boolean cancelSync(Context context) {
        boolean cancelled = false;
        final AccountManager accountManager = AccountManager.get(context);
        final String accountAuthority = context.getString(R.string.cz_authority_account);
        final String contentProviderAuthority = context.getString(R.string.cz_authority_content);

        final Account[] accounts = accountManager.getAccountsByType(accountAuthority);
        if (accounts != null && accounts.length > 0) {
            // Only the first account of the app's type is used.
            final Account account = accounts[0];
            if (ContentResolver.isSyncActive(account, contentProviderAuthority)) {
                ContentResolver.cancelSync(account, contentProviderAuthority);
                cancelled = true;
            }
        }
        return cancelled;
    }

    /**
     * Check if a synchronization is currently running
     * @param context used for synchronization
     */
    public static boolean isSyncActive(Context context) {
        final AccountManager accountManager = AccountManager.get(context);
        final String accountAuthority = context.getString(R.string.cz_authority_account);
        final String contentProviderAuthority = context.getString(R.string.cz_authority_content);

        final Account[] accounts = accountManager.getAccountsByType(accountAuthority);
        if (accounts != null && accounts.length > 0) {
            return ContentResolver.isSyncActive(accounts[0], contentProviderAuthority);
        }
        return false;
    }

    /**
     * Send a synchronization request, or queue it on the adapter when a sync is running
     * @param context used for synchronization
     * @param parameters the sync parameters
     */
    private static void requestSync(final Context context, final SyncParameters parameters) {
        final AccountManager accountManager = AccountManager.get(context);
        final String accountAuthority = context.getString(R.string.cz_authority_account);
        final String contentProviderAuthority = context.getString(R.string.cz_authority_content);

        //
        // Request synchronization
        //
        final Account[] accounts = accountManager.getAccountsByType(accountAuthority);
        // No null check on accounts here, unlike cancelSync and isSyncActive. With no account the
        // request is dropped.
        if (accounts.length > 0) {
            final Account account = accounts[0];
            Bundle arguments = new Bundle();
            arguments.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            arguments.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            arguments.putString(SyncService.syncParametersKey, parameters.serialize());

            if (Log.isLoggable("CZDebug", Log.DEBUG)) {
                Log.d("CZDebug", "Sync request asked by user");
            }

            // While a sync runs, the request goes to the adapter's queue instead of
            // ContentResolver, so the manual and expedited extras built above are not used. There
            // is a gap between isSyncing() and enqueueSync where the sync may already be
            // finishing.
            if (syncAdapter != null && isSyncing()) {
                syncAdapter.enqueueSync(parameters);
            } else {
                ContentResolver.requestSync(account, contentProviderAuthority, arguments);
            }
        }
    }
}
