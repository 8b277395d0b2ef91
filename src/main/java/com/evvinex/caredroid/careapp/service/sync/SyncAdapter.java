/*
 * Runs data synchronization for the Android sync framework. onPerformSync checks the session state
 * and reads SyncParameters from the extras, falling back to a full system sync. It then runs one
 * Sync and drains any parameters queued through enqueueSync. Each Sync wraps a SyncHelperMain and
 * posts start, finish, failed or cancelled events on the event bus. Session callbacks and
 * onSyncCanceled reach the running Sync through currentSync to cancel it. stateLock guards the
 * syncing flag and enforce-state forwarding, and queueLock guards the queue.
 */
package com.evvinex.caredroid.careapp.service.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.SessionApi;
import com.evvinex.caredroid.careapp.utils.RunnableExt;
import java.sql.SQLException;

public class SyncAdapter extends AbstractThreadedSyncAdapter implements SessionController.Callback {

    /**
     * Forwarded through setEnforceState to the running helper. ENFORCE_NO_STATE is the helper's
     * starting value and is also what Sync.cancel reports in its event.
     */
    public enum EnforceState {
        ENFORCE_LOG_OUT,
        ENFORCE_NO_STATE
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////////
    // Members Region
    // ////////////////////////////////////////////////////////////////////////////////////////////////////

    private static final String logTag    = SyncAdapter.class.getSimpleName();

    /**
     * Holds the last Sync started by onPerformSync. It is not cleared when a run ends, so later
     * cancel calls reach that last Sync.
     */
    private Sync                currentSync;

    /**
     * Holds parameters added by enqueueSync. onPerformSync drains them after its own Sync, and
     * onSyncCanceled clears them.
     */
    private SyncQueue           syncQueue = new SyncQueue();
    /**
     * True from just before the first Sync starts until the finally block of onPerformSync; read
     * through isSyncing.
     */
    private boolean             syncing   = false;

    /**
     * Both locks are static, so they are shared by every SyncAdapter instance in the process.
     */
    private static final Object stateLock = new Object();
    private static final Object queueLock = new Object();

    // ////////////////////////////////////////////////////////////////////////////////////////////////////
    // Constructor Region
    // ////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Constructor. Always auto-initializes and registers itself for session callbacks.
     */
    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, true);

        // After this the controller's callback list holds this adapter, so logout and
        // fatal-failure events reach it.
        SessionController.getInstance().addCallback(this);
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////////
    // Overrides Region
    // ////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onSessionLoginStarted() {
    }

    @Override
    public void onSessionLoginFinished() {
    }

    @Override
    public void onSessionLoginFailed(CareDroidException cdException) {
    }

    @Override
    public void onSessionLogoutStarted() {
        // Stops a running sync as soon as logout begins. A failing cancel is swallowed so it
        // cannot interrupt the logout callback.
        if (currentSync != null) {
            try {
                currentSync.cancel();
            } catch (Exception exception) {
                // Cancellation failures are ignored here
            }
        }
    }

    @Override
    public void onSessionLogoutFinished() {
    }

    @Override
    public void onSessionLogoutFailed(CareDroidException cdException) {
    }

    @Override
    public void onSessionFatalFailure(CareDroidException e) {
        // Signing out comes first, so the fatal failure is logged only after the account is
        // unauthenticated. If signOut throws, logFatalFailure is skipped and the exception is
        // reported instead.
        try {
            // Try to unauthenticate the account to clear session information
            SessionApi.signOut(getContext());

            // Account is unauthenticated, log fatal failure
            SessionController.logFatalFailure();

        } catch (Exception exception) {
            CareDroidBugReport.reportWithException(logTag, "Unexpected exception while unauthenticating",
                exception);
        }
    }

    @Override
    public void onSessionInvalidated(CareDroidException cdException) {
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
        ContentProviderClient provider, SyncResult syncResult) {

        if (Log.isLoggable("CZSync", Log.DEBUG)) {
            Log.d("CZSync", "onPerformSync()");
        }

        SessionController sessionController = SessionController.getInstance();

        // Check if we have a valid session first
        if (sessionController.beginScope() == false) {
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d("CZSync", "No valid session");
            }
            // This return happens before the try block, so endScope is not called when beginScope
            // fails.
            return;
        }

        try {
            // Make sure we're not during a logout process
            SessionController controller = SessionController.getInstance();
            if (controller.isLoggingOut()) {
                Log.w(logTag, "Log out in pending... just go out");
                return;
            }

            // Make sure the Session status is valid
            final boolean hasSession = controller.hasSession();
            final boolean regularLogout = controller.isAccessDenied();
            final boolean unauthorized = controller.isUnauthorized();
            final boolean fatalFailure = controller.isFatalFailure2();
            final boolean passwordChanging = controller.isPasswordChanging();

            // Any one of these flags ends the call quietly, leaving syncResult unchanged.
            if (!hasSession || regularLogout || unauthorized || fatalFailure || passwordChanging) {
                return;
            }

            SyncParameters syncParameters;
            // A null bundle and a missing key both lead to the FULL_BY_SYSTEM default.
            final String bundledString = extras != null ? extras.getString(SyncService.syncParametersKey) : null;

            if (bundledString != null) {
                syncParameters = SyncParameters.deserialize(bundledString);
            } else {
                syncParameters = new SyncParameters(SyncParameters.Strategy.FULL_BY_SYSTEM);
            }

            // Check if we have to asynchronous sync
            if (syncParameters.getStrategy() == SyncParameters.Strategy.FULL_BY_SYSTEM
                && shouldSyncInBackground(getContext()) == false) {
                // Only system-triggered full syncs are held back by the background interval.
                // Strategies passed in the extras skip this check.
                return;
            }

            // Perform the sync
            synchronized (stateLock) {
                // Set under stateLock so isSyncing on another thread sees it. It is set before
                // currentSync is replaced, so for a moment isSyncing is true while currentSync
                // still points at the previous Sync.
                syncing = true;
            }
            currentSync = new Sync(getContext(), controller, syncParameters, syncResult);
            // run rethrows on failure, which skips the queue loop and goes straight to the catch
            // below.
            currentSync.run();

            // Let's process the sync queue
            while (syncQueue.isEmpty() == false) {
                SyncParameters queuedSyncParameters;
                synchronized (queueLock) {
                    // isEmpty is read outside queueLock, so poll can return null if onSyncCanceled
                    // clears the queue between the two calls; the null check below covers that.
                    queuedSyncParameters = syncQueue.poll();
                }

                if (queuedSyncParameters != null) {
                    // Queued runs share the framework's SyncResult with the first run.
                    currentSync = new Sync(getContext(), controller, queuedSyncParameters, syncResult);
                    currentSync.run();
                }
            }

        } catch (final Exception ex) {
            if (ex instanceof SyncException) {
                if (ex instanceof SyncFatalException) {
                    Log.e(logTag, "Fatal exception, logout", ex);
                }
            }

            // Every exception ends here, whether from parsing parameters, building a Sync or
            // running one. A failed run has already gone through handleSyncException inside
            // Sync.run and reaches it a second time here.
            CareAppException.handleSyncException(getContext(), logTag, "Failed to sync", ex, syncResult);
        } finally {
            synchronized (stateLock) {
                syncing = false;
            }
            // Pairs with the successful beginScope above on every path, including early returns
            // inside the try and exceptions.
            sessionController.endScope();
        }
    }

    @Override
    public void onSyncCanceled() {

        if (Log.isLoggable("CZSync", Log.DEBUG)) {
            Log.d("CZSync", "onSyncCanceled()");
        }
        super.onSyncCanceled();

        // When no Sync has been created yet, nothing is cancelled and the queue keeps its entries.
        if (currentSync != null) {
            try {
                currentSync.cancel();
                synchronized (queueLock) {
                    syncQueue.clear();
                }
            } catch (Exception ex) {
                CareDroidBugReport.reportWithException(logTag, "Didn't update the markers while cancelling",
                    ex);
            }
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////////
    // Business Region
    // ////////////////////////////////////////////////////////////////////////////////////////////////////

    public final boolean isSyncing() {
        synchronized (stateLock) {
            return syncing;
        }
    }

    public final void setEnforceState(EnforceState state) {
        // With no Sync created yet, the state is dropped rather than kept for a later run.
        synchronized (stateLock) {
            if (currentSync != null) {
                currentSync.setEnforceState(state);
            }
        }
    }

    public final void enqueueSync(SyncParameters syncParameters) {
        synchronized (queueLock) {
            // Enqueueing does not request a sync itself. The parameters run only when an
            // onPerformSync call reaches its queue loop.
            syncQueue.enqueue(syncParameters);
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////////
    // Helpers Region
    // ////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Checks whether the periodic background sync interval has elapsed since the last full sync.
     */
    private boolean shouldSyncInBackground(Context context) {
        boolean syncInBackground = true;
        try {
            // Determine if we need the background sync
            Settings settings = Content.getInstance().getDao(Settings.class).queryBuilder().where()
                .eq("id", "singleton").queryForFirst();
            // A missing settings row counts as 0, which selects the default period below.
            long syncPeriod = settings != null ? settings.getPeriodicBackgroundSync() : 0;

            // A negative period turns background sync off, and 0 means 3600 seconds.
            if (syncPeriod >= 0) {
                // The actual sync period, in seconds
                syncPeriod = syncPeriod == 0 ? 3600L : syncPeriod;

                // The last full sync marker
                final long lastFullSync = SyncHelper.getMarkers(context).getLastFullSync();
                // Elapsed milliseconds are turned into whole seconds by integer division. With
                // period 3600, a full sync 3,599,999 ms ago gives 3599 s, so no sync; 3,600,000 ms
                // gives 3600 s, so sync. A marker of 0 or less means no full sync is recorded, so
                // it syncs.
                syncInBackground = lastFullSync <= 0
                    || (System.currentTimeMillis() - lastFullSync) / 1000 >= syncPeriod;
            } else {
                syncInBackground = false;
            }

        } catch (Exception ex) {
            // Fall back to syncing if the evaluation fails
            CareDroidBugReport.reportWithException(logTag,
                "Failed to evalutate if we need to sync in background", ex);
        }

        return syncInBackground;
    }

    /**
     * Sync container class.
     */
    private static class Sync implements RunnableExt {

        private final Context context;
        private final SyncHelper helper;

        public Sync(Context context, SessionController sessionController, SyncParameters syncParameters,
            SyncResult syncResult) throws SQLException {

            this.context = context;
            // getScopedSession is read when the Sync is built, which onPerformSync does inside its
            // session scope. An SQLException here reaches onPerformSync's catch.
            helper = new SyncHelperMain(context, sessionController.getScopedSession(), syncParameters,
                syncResult);
        }

        @Override
        public void run() throws Exception {
            try {
                EventProvider.getBus().post(SyncEvent.start());
                helper.sync();
                // finish is posted only when sync returns normally. On failure, the exception is
                // handled, a failed event is posted, and the exception is rethrown to stop the
                // caller's loop.
                EventProvider.getBus().post(SyncEvent.finish());
            } catch (Exception ex) {
                CareAppException.handleSyncException(context, logTag, "Synchronization failed", ex,
                    helper.getResult());

                EventProvider.getBus().post(SyncEvent.failed(new CareDroidException(ex)));

                throw ex;
            }
        }

        public final void setEnforceState(EnforceState state) {
            helper.setEnforceState(state);
        }

        public final void cancel() {
            helper.cancel();
            // The cancelled event always carries ENFORCE_NO_STATE, whatever state was set through
            // setEnforceState.
            EventProvider.getBus().post(SyncEvent.cancelled(EnforceState.ENFORCE_NO_STATE));
        }
    }
}
