/*
 * Routes each launch either to the main screen or to the sign-up welcome screen, and first cleans
 * up a broken or stale session. onCreate reads the stored person count and the session flags from
 * SessionController, then starts one of two background tasks. resolveSession logs out, or signs
 * out and records a fatal failure. waitAndStart can run a forced full sync behind a blocking
 * dialog, or hold the splash for a moment. Both tasks finish in startActivity, which asks
 * resolveActivity again so the destination matches the session the background work left, and then
 * finishes this activity. The static sShowSplash flag is shared by every instance in the process.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SyncResult;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.BranchIoController;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.AccountServiceHelper;
import com.evvinex.caredroid.careapp.service.api.SessionApi;
import com.evvinex.caredroid.careapp.service.sync.SyncHelperMain;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.utils.IntentUtils;
import com.evvinex.caredroid.careapp.utils.PairCompat;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;
import com.evvinex.caredroid.careapp.utils.task.EnhancedAsyncTask;
import com.j256.ormlite.stmt.QueryBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Landing Activity of CareApp
 *
 */
public class LandingActivity extends TrackedActivity {

    /**
     * The two destinations startActivity can open; resolveActivity picks one from the session
     * state alone.
     */
    public enum WelcomeActivityType {
        MAIN_ACTIVITY,
        WELCOME_ACTIVITY
    }

    static final String TAG = LandingActivity.class.getSimpleName();

    /**
     * Static, so showProgress and hideProgress on every LandingActivity instance synchronize on
     * this one lock while creating or dismissing mProgressDialog.
     */
    private static final Object sDialogLock = new Object();
    /**
     * Splash delay of 1500 ms, applied only on the no-session path when no forced sync is
     * requested.
     */
    private static final long DURATION_SPLASH_TIME = 1500;

    /**
     * True until the first waitAndStart background run sets it false; while true, onCreate
     * inflates the splash layout and the task does the forced sync or the delay. Later creations
     * in the same process skip both and route at once.
     */
    static boolean sShowSplash = true;

    /**
     * Registers the waitAndStart task so onDestroy can cancel it; the resolveSession task is not
     * registered here.
     */
    private final EnhancedAsyncTask.Tracker mTracker = new EnhancedAsyncTask.Tracker();
    /**
     * Null whenever no dialog is showing; showProgress creates one only while this is null, so
     * repeated calls never stack dialogs.
     */
    private ProgressDialog mProgressDialog = null;

    /**
     * Used to restart the flow from scratch, for example by MainActivityLogoutFinishedRunnable
     * once logout finishes.
     */
    public static Intent createRestartLandingIntent(Activity parentActivity) {
        return IntentUtils.newLaunchIntent(parentActivity, LandingActivity.class);
    }

    public static Intent createOpenLandingIntent(Activity parentActivity) {
        final Intent intent = new Intent(parentActivity, LandingActivity.class);

        // If we were on the main activity, clear it
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Launch as a new task
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // LauncherActivity copies the incoming URI and extras onto this intent, and startActivity
        // forwards them to the main screen.
        return intent;
    }

    /**
     * Only hasSession counts here: no session gives WELCOME_ACTIVITY, any session gives
     * MAIN_ACTIVITY. The call is made again after the background work, so a logout done there
     * sends the user to the welcome screen.
     */
    public static WelcomeActivityType resolveActivity() {
        if (!SessionController.getInstance().hasSession()) {
            return WelcomeActivityType.WELCOME_ACTIVITY;
        }

        return WelcomeActivityType.MAIN_ACTIVITY;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Styling
        final Window window = getWindow();
        // setStatusBarColor exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(CareDroidTheme.getInstance().getDefaultTheme().statusBarColor);
        }

        try {
            // When the splash has already been passed in this process, no layout is set and the
            // activity only routes.
            if (sShowSplash) {
                setContentView(R.layout.activity_landing);
            }

            // Track app version
            SessionController.getInstance().setLastVersionCode(PlatformUtils.getVersionCode(this));

            // Counts Person rows with a COUNT query instead of loading them; a session with zero
            // persons is treated as stale below.
            final Content content = Content.getInstance();
            final QueryBuilder<Person, Long> query = content.getDao(Person.class).queryBuilder();
            query.setCountOf(true);
            final long personCount = content.getDao(Person.class).countOf(query.prepare());

            final boolean hasSession = SessionController.getInstance().hasSession();
            final boolean isAccessDenied = SessionController.getInstance().isAccessDenied();
            final boolean isfatalFailure = SessionController.getInstance().isFatalFailure2();
            // The result only matters when hasSession is true, in the first half of the logout
            // condition.
            final boolean accountValidated = SessionController.getInstance().validateAccount(this);

            // Order matters: a fatal failure takes precedence and signs out. A session whose
            // account is no longer valid, or a session with no stored persons, is logged out
            // normally. Otherwise it waits, with the sign-up splash delay only when there is no
            // session.
            if (isfatalFailure) {
                resolveSession(true);
            } else if ((hasSession && !accountValidated) || (personCount == 0 && hasSession && !isAccessDenied)) {
                // Example: hasSession true, accountValidated true, personCount 0 and
                // isAccessDenied false logs out here, and startActivity then finds no session and
                // opens the welcome screen. With hasSession false, waitAndStart(true) holds the
                // splash for 1.5 s.
                resolveSession(false);
            } else {
                waitAndStart(!hasSession);
            }
        } catch (Exception exc) {
            // No destination is started from this catch, so what the user sees after a failed
            // check depends on handleSyncException.
            CareAppException.handleSyncException(this, TAG, "Landing activities error", exc, null);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reads getIntent(), so after onNewIntent this passes the newest intent's URI, which may
        // be null.
        BranchIoController.getInstance().initSession(getIntent().getData());
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        // Storing the new intent lets startActivity and onStart read its data and extras when this
        // instance is reused.
        setIntent(intent);
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        // Ignores the requested animations and always uses the platform fades, including for the
        // landing_fade pair requested in startActivity.
        super.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        // Cancels the tasks registered with mTracker, meaning the waitAndStart task, before the
        // activity is torn down.
        mTracker.cancelAll();
        super.onDestroy();
    }

    /// * * *
    /// SYNC CONTENT AS POSSIBLE
    /// * * *

    private void waitAndStart(final boolean asSignUp) {

        // A null result or forceSyncOnStartUp false means no forced sync; then only the optional
        // splash delay applies.
        final AccountServiceHelper.ForceSyncOnStartupParameters parameters
                = AccountServiceHelper.getForceSyncOnStartupParameters(this);

        // The dialog is shown on the UI thread before the task starts and cannot be cancelled, so
        // the user waits for the sync.
        if (parameters != null && parameters.forceSyncOnStartUp) {
            // show waiting dialog
            showProgress(R.string.message_db_update_sync_on_start);
        }

        final EnhancedAsyncTask<Void, Void, Void> task = new EnhancedAsyncTask<Void, Void, Void>(mTracker) {
            @Override
            protected Void doInBackground(Void... params) {

                // When the splash has already been passed, the task does nothing and onSuccess
                // routes at once.
                if (sShowSplash) {
                    if (parameters != null && parameters.forceSyncOnStartUp) {
                        try {
                            // ensure valid session
                            if (SessionController.getInstance().hasSession()
                                    && SessionController.getInstance().beginScope()) {
                                // create parameters for full sync
                                final SyncParameters syncParams
                                        = SyncParameters.create(SyncParameters.Strategy.FULL_BY_USER);
                                // Limits the full sync to the content types stored with the
                                // force-sync request.
                                syncParams.setContentTypes(parameters.contentTypes);
                                // now trigger full sync
                                final SyncHelperMain syncHelper = new SyncHelperMain(getApplicationContext(),
                                        SessionController.getInstance().getScopedSession(), syncParams, new SyncResult());
                                // Runs synchronously on this background thread, inside the scope
                                // begun above; the finally block ends that scope.
                                syncHelper.sync();
                            }
                        } catch (Exception e) {
                            // log failure & force signout
                            CareDroidBugReport.reportWithException(TAG, "Failed to sync after DB update", e);
                            // On sync failure the user is signed out and a fatal failure is
                            // recorded, the same two steps resolveSession(true) takes.
                            try {
                                SessionApi.signOut(getApplicationContext());
                                SessionController.logFatalFailure();
                            } catch (Exception e1) {
                                CareDroidBugReport.reportWithException(TAG, "Failed to logout after DB update + sync", e);
                            }
                        } finally {
                            // Runs after success or failure: the dialog is dismissed, the
                            // force-sync request is cleared so the next launch won't repeat it,
                            // and endScope is called only if a session still exists.
                            hideProgress();
                            AccountServiceHelper.clearForceSyncOnStartupParameters(LandingActivity.this);
                            if (SessionController.getInstance().hasSession()) {
                                SessionController.getInstance().endScope();
                            }
                        }
                    } else if (asSignUp) {
                        // Only the no-session launch waits; a launch with a session and no forced
                        // sync goes on at once.
                        PlatformUtils.sleepQuietly(DURATION_SPLASH_TIME);
                    }

                    // Remove the wait flag
                    sShowSplash = false;
                }
                return null;
            }

            @Override
            protected void onSuccess(final Void result) {
                // Called after doInBackground returns, so routing sees whatever session state the
                // sync or sign-out left.
                startActivity();
            }
        };
        task.executeSerial();
    }

    /// * * *
    /// SESSION & ACTIVITY RESOLVERS
    /// * * *

    // ends the session, signing out first on a fatal failure
    private void resolveSession(final boolean fatalFailure) {
        // Not registered with mTracker, unlike the waitAndStart task, so onDestroy's cancelAll
        // does not reach it.
        new EnhancedAsyncTask<Void, Void, Void>(null) {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // A stale session takes a plain logout; a fatal failure signs out through
                    // SessionApi and records the failure.
                    if (!fatalFailure) {
                        SessionController.getInstance().logout();
                    } else {
                        SessionApi.signOut(getApplicationContext());
                        SessionController.logFatalFailure();
                    }
                } catch (Exception exc) {
                    // Failures are only logged; doInBackground still returns normally, so the
                    // activity still routes.
                    Log.e(TAG, "Failed to delete the session");
                }
                return null;
            }

            @Override
            protected void onSuccess(final Void result) {
                startActivity();
            }
        }.executeSerial();
    }

    // starts the next activity and ensures that the landing activity is not a part of the BACK stack
    final void startActivity() {
        // Evaluated now rather than in onCreate, so any logout or sign-out done in the background
        // is reflected.
        switch (resolveActivity()) {

            case MAIN_ACTIVITY:
                final Intent mainIntent = MainActivity.createOpenMainIntent(this);

                // Taken from the current intent, which may have been replaced by onNewIntent; it
                // feeds both the main intent and push analytics.
                final Uri data = getIntent().getData();

                // If we were on the main activity, clear it
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // If the activity already exists on this task, bring it up
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                // A null URI is set as well, which leaves the main intent without data.
                mainIntent.setData(data);

                trackAnalyticsForPushNotification(data);

                // Keep any extras from previous Intent
                final Bundle extras = getIntent().getExtras();
                // Extras such as those LauncherActivity copied are forwarded so the main screen
                // receives them unchanged.
                if (extras != null) {
                    mainIntent.putExtras(extras);
                }

                startActivity(mainIntent);
                break;

            case WELCOME_ACTIVITY:
                startActivity(WelcomeActivity.createOpenWelcomeCareIntent(this, AccountActivity.ScreenType.SIGN_UP));
                // The overridden overridePendingTransition swaps these animations for the platform
                // fades.
                overridePendingTransition(R.anim.landing_fade_in, R.anim.landing_fade_out);
                break;

            default:
                break;
        }

        // Reached on every branch, including default, so this activity never stays in the back
        // stack.
        finish();
    }

    /// * * *
    /// ANALYTICS
    /// * * *

    private void trackAnalyticsForPushNotification(final Uri data) {
        // Only URIs that ModuleCiUri accepts produce an event; any other URI, null included,
        // tracks nothing.
        if (ModuleCiUri.isValid(data)) {
            // when the uri is valid, track related analytics
            final JSONObject properties = new JSONObject();
            try {
                // The event carries Source plus every UTM pair from the URI; a JSONException stops
                // the loop, skips the event and is only logged at debug level.
                properties.put("Source", "Marketing push");
                for (final PairCompat<String, String> param : ModuleCiUri.getUtmProperties(data)) {
                    properties.put(param.first, param.second);
                }
                Analytics.getInstance().trackEvent("Notification", properties);
            } catch (JSONException e) {
                Log.d(TAG, e.toString());
            }
        }
    }

    /// * * *
    /// PROGRESS MANAGEMENT
    /// * * *

    private void showProgress(final int stringId) {
        // Resolved from the string resource passed in, e.g. the database-update sync message used
        // by waitAndStart.
        final String message = getString(stringId);
        StringBuilder sb = new StringBuilder();
        sb.append("showProgress(");
        sb.append(message);
        sb.append(")");

        synchronized (sDialogLock) {
            // A second call while a dialog is showing does nothing, so the first message stays.
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setMessage(message);
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
            }
        }
    }

    /**
     * Called from the background task's finally block; resetting the field to null lets a later
     * showProgress create a new dialog.
     */
    final void hideProgress() {
        synchronized (sDialogLock) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }
    }
}
