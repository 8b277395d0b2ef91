/*
 * Runs a two-step login for subclasses. startAuthenticate stores the credentials and starts
 * AuthenticationTask, whose background run wraps customAuthenticationTask between the session
 * controller's beginLogin and finishLogin, or calls failLogin on error. If a session results,
 * onAuthenticationSucceed records analytics. In setup mode it then hands an account result to the
 * AccountManager caller; otherwise it starts PostAuthenticationTask to run
 * customPostAuthenticationTask. Successful paths end in finishLogin, which answers the
 * authenticator response and calls onAuthenticationFinished. The running task is kept in mTask,
 * detached and returned across configuration changes, then reattached in onCreate, which replays a
 * finished outcome or shows the progress dialog again.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.NetworkController;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.BelovedsSyncEvent;
import com.evvinex.caredroid.careapp.model.base.BaseCredentials;
import com.evvinex.caredroid.careapp.model.base.ExternalSessionCreationCredentials;
import com.evvinex.caredroid.careapp.model.base.ExternalSessionCredentials;
import com.evvinex.caredroid.careapp.model.base.SessionCreationCredentials;
import com.evvinex.caredroid.careapp.model.base.SessionCredentials;
import com.evvinex.caredroid.careapp.service.AccountServiceHelper;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.analytics.ExternalAnalytics;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;
import com.evvinex.caredroid.careapp.utils.task.AuthenticatedAsyncTask;
import com.evvinex.caredroid.careapp.utils.task.DetachableTask;

import org.json.JSONObject;

/* A base account activity implements a basic login sequence and provides a simple API to
 * handle sign up and sign in. In this code base, we named session any
 * logged in account and simply account the representation in settings section.
 */
public abstract class BaseAccountActivity extends BaseActivity {

    /** The Constant INTENT_ARG_USERNAME. */
    public static final String INTENT_ARG_USERNAME = Authorities.extraName("username");
    /** The Constant INTENT_ARG_PASSWORD. */
    public static final String INTENT_ARG_PASSWORD = Authorities.extraName("password");
    /** The Constant INTENT_ARG_AUTHTOKEN_TYPE. */
    public static final String INTENT_ARG_AUTHTOKEN_TYPE = Authorities.extraName("authtokenType");
    /** The Constant INTENT_ARG_CONFIRM_CREDENTIALS. */
    public static final String INTENT_ARG_CONFIRM_CREDENTIALS = Authorities.extraName("confirmCredentials");

    private static final String TAG = BaseAccountActivity.class.getSimpleName();
    /**
     * Bundle key under which onSaveInstanceState stores mCredentials and onCreate reads them back
     * when the activity is recreated.
     */
    public static final String STATE_CREDITENTIALS = Authorities.stateName(TAG, "creditentials");

    /** The lock. */
    private static Object sDialogLock = new Object();

    /** The auth message res id. */
    private static int mAuthMessageResID;

    /** The credentials. */
    private BaseCredentials mCredentials;
    /** The authenticator response. */
    private AccountAuthenticatorResponse mAuthenticatorResponse;
    /** The report account error. */
    private boolean mReportAccountError;

    /** The account authenticator response. */
    private AccountAuthenticatorResponse mAccountAuthenticatorResponse = null;
    /** The result bundle. */
    private Bundle mResultBundle = null;
    /** The task. */
    private DetachableTask<BaseAccountActivity, Object, Void, Boolean> mTask = null;
    /** The progress dialog. */
    private ProgressDialog mProgressDialog = null;
    /** Is a setup account. */
    private boolean mIsSetup = false;
    /**
     * Created in onCreate only when the already-logged-in branch is not taken, so onDestroy must
     * check it for null before destroying it.
     */
    private WebView mAnalyticsWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the AccountManager started this activity, the response is told the request
        // continues and is kept until finishLogin answers it.
        mAccountAuthenticatorResponse = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        if (mAccountAuthenticatorResponse != null) {
            mAccountAuthenticatorResponse.onRequestContinued();
        }
        // A task handed back by onRetainCustomNonConfigurationInstance returns here after a
        // configuration change, and attaching it lets its callbacks reach this new instance.
        mTask = (DetachableTask)getLastCustomNonConfigurationInstance();
        boolean replaySucceed = false;
        if (mTask != null) {
            mTask.attach(this);
            if (mTask.isDone()) {
                if (mTask instanceof AuthenticationTask) {
                    // A finished authentication counts as success only if a session now exists and
                    // the task stored no exception. For example, a rotation after a login that
                    // threw replays onAuthenticationFailed with that exception instead.
                    if (SessionController.getInstance().hasSession() && mTask.getException() == null) {
                        replaySucceed = true;
                    } else {
                        onAuthenticationFailed(mTask.getException());
                    }
                } else if (mTask instanceof PostAuthenticationTask) {
                    onLoadUserInfosSuccess();
                }
            } else {
                // The old instance's onDestroy dismissed the dialog, so a task still running needs
                // it shown again. The static mAuthMessageResID keeps the message that
                // startAuthenticate chose.
                if (mTask instanceof AuthenticationTask) {
                    showProgress(mAuthMessageResID);
                } else if (mTask instanceof PostAuthenticationTask) {
                    // runPostAuthentication stores its exception before returning, so a failure
                    // may already be known while the task is not yet done. In that case the
                    // failure is reported now instead of showing progress.
                    Exception exception = mTask.getException();
                    if (exception == null) {
                        showProgress(R.string.message_load_user_infos);
                    } else {
                        hideProgress();
                        onLoadUserInfosFailed(exception);
                    }
                }
            }
        }
        // A finished user-info load with a live session means login is complete. The landing
        // screen is restarted, and the credentials and analytics view setup below is skipped.
        if (mTask instanceof PostAuthenticationTask && SessionController.getInstance().hasSession() && mTask.isDone()) {
            Log.e("CZDebug", TAG + ".onCreate() : Already logged in!");
            startActivity(LandingActivity.createRestartLandingIntent(this));
        } else {
            final Intent intent = getIntent();
            // A fresh start takes only the username from the intent, with a null password. A
            // recreation restores whatever credentials were last saved.
            if (savedInstanceState == null) {
                mCredentials = SessionCredentials.create(intent.getStringExtra(INTENT_ARG_USERNAME), null);
            } else {
                mCredentials = savedInstanceState.getParcelable(STATE_CREDITENTIALS);
            }
            mAuthenticatorResponse = intent.getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
            // Setup mode means an AccountManager caller started this activity. Such a caller
            // receives an account result on success, through onAuthenticationSucceed and
            // finishLogin.
            mIsSetup = mAuthenticatorResponse != null;
            if (mIsSetup) {
                // Handle authenticator responses (failures, successes)
                mReportAccountError = true;
            }
            // The web view only carries the external analytics calls made on success, and it is
            // destroyed in onDestroy.
            mAnalyticsWebView = new WebView(this);
            ExternalAnalytics.initialize(mAnalyticsWebView);
        }
        // A replayed success runs once credentials, setup flag and analytics view are restored.
        if (replaySucceed) {
            onAuthenticationSucceed();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog from outliving the activity. A task that is still
        // running shows it again in the next onCreate.
        hideProgress();
        if (mAnalyticsWebView != null) {
            mAnalyticsWebView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(STATE_CREDITENTIALS, mCredentials);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Detaching stops the retained task from holding this destroyed instance until the next
        // onCreate attaches the new one.
        super.onRetainCustomNonConfigurationInstance();
        if (mTask != null) {
            mTask.detach();
        }
        return mTask;
    }

    /* PRIVATE */
    /**
     * On backend authentication succeded.
     */
    private void onAuthenticationSucceed() {
        // Clearing the task lets a later startAuthenticate launch a new one, because it only
        // starts a task when none is held or the held one is cancelled.
        mTask = null;
        mReportAccountError = false;

        // The credentials class picks the analytics event. Creation credentials send Sign up and
        // plain credentials send Sign in. External credentials also fire the tracking code through
        // the web view.
        if (mCredentials instanceof SessionCreationCredentials) {
            Analytics.getInstance().trackEvent("Sign up");
            Analytics.getInstance().trackSignUpExternal();
        } else if (mCredentials instanceof ExternalSessionCreationCredentials) {
            ExternalAnalytics.sendTrackingCode(mAnalyticsWebView);
            JSONObject properties = null;
            if (((ExternalSessionCreationCredentials)mCredentials).isAarpExpress()) {
                properties = new JSONObject();
                Analytics.put(properties, "Express registration", true);
                ExternalAnalytics.userRegistered(mAnalyticsWebView);
            }
            Analytics.getInstance().trackEvent("Sign up", properties);
        } else if (mCredentials instanceof SessionCredentials) {
            Analytics.getInstance().trackEvent("Sign in");
        } else if (mCredentials instanceof ExternalSessionCredentials) {
            String eventName = "Sign in";
            ExternalAnalytics.sendTrackingCode(mAnalyticsWebView);
            JSONObject properties = null;
            // An external sign-in is counted as Sign up, with Express registration false, when
            // isAarp() holds and the settings report the external account as created. Otherwise it
            // stays Sign in with null properties.
            if (((ExternalSessionCredentials)mCredentials).isAarp() && SettingsController.getInstance().isSignInExtAccountCreated()) {
                eventName = "Sign up";
                properties = new JSONObject();
                Analytics.put(properties, "Express registration", false);
            }
            Analytics.getInstance().trackEvent(eventName, properties);
        }
        // In setup mode the caller gets the scoped session's email as account name plus the
        // account type. These go into the activity result and into mResultBundle, which
        // finishLogin passes to the authenticator response. No user infos are loaded on this path.
        if (mIsSetup) {
            // Only called during setup
            final Intent intent = new Intent();
            final String accountType = AccountServiceHelper.getAccountType(this);
            final String account = SessionController.getInstance().getScopedSession().getEmail();
            intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, account);
            intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, accountType);
            mResultBundle = intent.getExtras();
            setResult(Activity.RESULT_OK, intent);
            finishLogin();
        } else {
            // Outside setup, user infos are loaded next, and finishLogin waits for that task's
            // onSuccess.
            mTask = new PostAuthenticationTask(this);
            mTask.executeSerial();
        }
    }

    /**
     * Clearing the task before the subclass hook runs allows the hook to call startAuthenticate
     * again.
     */
    private void onAuthenticationFailedInternal(Exception ex) {
        mTask = null;
        onAuthenticationFailed(ex);
    }

    /**
     * On loading user informations succeded.
     */
    private void onLoadUserInfosSuccess() {
        mTask = null;
        finishLogin();
    }

    /**
     * On loading user informations failed.
     *
     * @param ex the exception thrown by loading
     */
    private void onLoadUserInfosFailed(Exception ex) {
        // Only a toast is shown and the login sequence does not finish. With the task cleared, the
        // user can start a new authentication.
        mTask = null;
        CareDroidToast.makeText(this, R.string.message_failed_to_load_user_infos, CareDroidToast.Style.ALERT).show();
    }

    /**
     * Finishes the login sequence: reports the result to the authenticator
     * response and calls onAuthenticationFinished().
     */
    private void finishLogin() {
        hideProgress();
        final AccountAuthenticatorResponse authResponse = mAccountAuthenticatorResponse;
        // The canceled error is sent only while mReportAccountError is set. onCreate sets it in
        // setup mode and onAuthenticationSucceed clears it.
        if (mReportAccountError && mAuthenticatorResponse != null) {
            mAuthenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
        }
        // The response is answered with the account bundle when onAuthenticationSucceed built one,
        // otherwise with a canceled error. The field is then cleared so this path does not answer
        // it twice.
        if (authResponse != null) {
            if (mResultBundle != null) {
                authResponse.onResult(mResultBundle);
            } else {
                authResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
            mAccountAuthenticatorResponse = null;
        }
        onAuthenticationFinished();
    }

    /**
     * Show progress.
     *
     * @param messageResId the message res id
     */
    private void showProgress(int messageResId) {
        "showProgress(".concat(getString(messageResId)).concat(")");
        // The lock is static, so every instance of this class serializes creating and dismissing
        // dialogs on it. The dialog cannot be cancelled by the user and stays up until
        // hideProgress.
        synchronized (sDialogLock) {
            mProgressDialog = new ProgressDialog(BaseAccountActivity.this);
            mProgressDialog.setMessage(getString(messageResId));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
    }

    /**
     * Hide progress.
     */
    private void hideProgress() {
        // When no dialog is shown this does nothing, so onDestroy and the task callbacks can each
        // call it.
        synchronized (sDialogLock) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }
    }

    /**
     * Ask for authentication with a custom login.
     *
     * @param credentials the credentials
     * @return succeded
     */
    protected boolean startAuthenticate(BaseCredentials credentials) {
        boolean success = false;
        // Without a connection only a toast is shown and false is returned. The credentials and
        // the task are left unchanged.
        if (!NetworkController.getInstance().isConnected()) {
            CareDroidToast.makeText(this, R.string.error_no_internet, CareDroidToast.Style.ALERT).show();
        } else {
            mCredentials = credentials;
            // SessionCreationCredentials or ExternalSessionCreationCredentials select
            // message_creating_account, and any other credentials select message_authenticating.
            // The static field keeps this choice for a recreated activity.
            mAuthMessageResID = (mCredentials instanceof SessionCreationCredentials || mCredentials instanceof ExternalSessionCreationCredentials)
                    ? R.string.message_creating_account : R.string.message_authenticating;
            // If a task is already running, no second one starts, yet the new credentials are
            // stored and true is returned. The running task reads mCredentials from the activity
            // during its background run.
            if (mTask == null || mTask.isCancelled()) {
                mTask = new AuthenticationTask(this);
                mTask.executeSerial();
            }
            success = true;
        }
        return success;
    }

    /**
     * The Class PostAuthenticationTask.
     */
    private class PostAuthenticationTask extends AuthenticatedAsyncTask {

        /** The log tag. */
        private final String logTag = PostAuthenticationTask.class.getSimpleName();

        /**
         * Instantiates a new post authentication task.
         *
         * @param activity the activity
         */
        public PostAuthenticationTask(BaseAccountActivity activity) {
            // Progress is shown as soon as the task is built, before executeSerial is called.
            super(activity, null);
            if (getActivity() != null) {
                ((BaseAccountActivity)getActivity()).showProgress(R.string.message_load_user_infos);
            }
        }

        @Override
        protected void onCancelled(Object result) {
            // Cancelling only hides the progress and leaves the session as it is.
            super.onCancelled((Boolean)result);
            if (getActivity() != null) {
                ((BaseAccountActivity)getActivity()).hideProgress();
            }
        }

        @Override
        protected void onSuccess(Object result) {
            // runPostAuthentication always returns a non-null Boolean, so this unboxing cannot
            // fail on null. A false result sends the stored exception to onLoadUserInfosFailed.
            Boolean loadingSuccess = (Boolean)result;
            super.onSuccess(loadingSuccess);
            if (getActivity() != null) {
                // An exception thrown by the success or failure callbacks becomes
                // onAuthenticationFailed, a server-unavailable toast and a sync-exception report.
                try {
                    if (loadingSuccess) {
                        setException(null);
                        ((BaseAccountActivity)getActivity()).onLoadUserInfosSuccess();
                    } else {
                        ((BaseAccountActivity)getActivity()).hideProgress();
                        ((BaseAccountActivity)getActivity()).onLoadUserInfosFailed(getException());
                    }
                } catch (Exception e) {
                    ((BaseAccountActivity)getActivity()).onAuthenticationFailed(e);
                    ((BaseAccountActivity)getActivity()).hideProgress();
                    CareDroidToast.makeText((Context)getActivity(), R.string.server_unavailable_error, CareDroidToast.Style.INFO).show();
                    CareAppException.handleSyncException((Context)getActivity(), logTag, "Fetch beloved task can't complete", e, null);
                }
            }
        }

        @Override
        protected Object run(Object ... params) {
            return runPostAuthentication();
        }

        /**
         * Run post authentication.
         *
         * @return true if success, false if failure
         */
        private Boolean runPostAuthentication() {
            // Stays false when the activity is gone or the subclass hook throws.
            Boolean loadingSuccess = false;
            if (getActivity() != null) {
                try {
                    loadingSuccess = customPostAuthenticationTask(((BaseAccountActivity)getActivity()).mCredentials);
                } catch (Exception e) {
                    try {
                        // A failed load logs the session out and waits two seconds before
                        // reporting. If logout itself throws, that is reported as a critical
                        // failure and the original error is still recorded.
                        SessionController.getInstance().logout();
                        PlatformUtils.sleepQuietly(2000L);
                    } catch (Exception e1) {
                        Log.wtf(logTag, "Post-auth critical failure: could not delete session or account");
                        CareDroidBugReport.reportWithException(logTag, "Post-auth critical failure: could not delete session or account", e1);
                    }
                    // Stored so that onSuccess, or a recreated activity's onCreate, can pass it to
                    // onLoadUserInfosFailed.
                    setException(e);
                    CareDroidBugReport.reportWithException(logTag, "PostAuthenticationTask: failed to load user infos.", e);
                    // Event bus listeners learn of the failure through a failed BelovedsSyncEvent
                    // that wraps the error.
                    EventProvider.getBus().post(BelovedsSyncEvent.failed(new CareAppException("PostAuthenticationTask: failed to load user infos.", e)));
                    CareAppException.handleSyncException((Context)getActivity(), logTag, "PostAuthenticationTask: failed to load user infos.", e, null);
                }
            }
            return loadingSuccess;
        }
    }

    /**
     * The Class AuthenticationTask.
     */
    private class AuthenticationTask extends DetachableTask {

        /** The log tag. */
        private final String logTag = AuthenticationTask.class.getSimpleName();

        /**
         * Instantiates a new authentication task.
         *
         * @param activity the activity
         */
        public AuthenticationTask(BaseAccountActivity activity) {
            // The message id comes from the static mAuthMessageResID, which startAuthenticate sets
            // just before building this task.
            super(activity);
            if (getActivity() != null) {
                ((BaseAccountActivity)getActivity()).showProgress(mAuthMessageResID);
            }
        }

        @Override
        protected void onCancelled(Object result) {
            // A cancelled login clears any partial session, hides progress and reports
            // RESULT_CANCELED to the caller.
            super.onCancelled((Boolean)result);
            try {
                SessionController.getInstance().clearSession();
            } catch (Exception e) {
                Log.wtf(logTag, "Critical cameraFailure during cancel authentication");
                CareDroidBugReport.reportWithException(logTag, "Critical cameraFailure during cancel authentication", e);
            }
            if (getActivity() != null) {
                ((BaseAccountActivity)getActivity()).hideProgress();
            }
            BaseAccountActivity.this.setResult(Activity.RESULT_CANCELED);
        }

        @Override
        protected void onSuccess(Object result) {
            // The session state decides the outcome, not loggedIn. A null result from a login
            // already in progress still succeeds if that other login produced a session.
            Boolean loggedIn = (Boolean)result;
            super.onSuccess(loggedIn);
            Object activity = getActivity();
            try {
                if (activity != null) {
                    try {
                        ((BaseAccountActivity)getActivity()).hideProgress();
                        // A session whose password is being changed counts as failure. It is
                        // handled with whatever exception runAuthentication stored, which may be
                        // null.
                        if (SessionController.getInstance().hasSession() && !SessionController.getInstance().isPasswordChanging()) {
                            ((BaseAccountActivity)getActivity()).onAuthenticationSucceed();
                            // In setup mode onAuthenticationSucceed already set RESULT_OK with the
                            // account intent. Calling setResult here would replace that data, so
                            // it is skipped.
                            if (!((BaseAccountActivity)getActivity()).mIsSetup) {
                                BaseAccountActivity.this.setResult(Activity.RESULT_OK);
                            }
                        } else {
                            ((BaseAccountActivity)getActivity()).onAuthenticationFailedInternal(getException());
                        }
                    } catch (Exception e) {
                        // An error from the success or failure handling logs the session out. An
                        // error from logout itself reaches the outer catch and is reported.
                        SessionController.getInstance().logout();
                    }
                }
            } catch (Exception e) {
                Log.wtf(logTag, "Critical cameraFailure during authentication");
                CareDroidBugReport.reportWithException(logTag, "Critical cameraFailure during authentication", e);
            }
        }

        @Override
        protected Object doInBackground(Object... args) {
            return runAuthentication();
        }

        /**
         * Run authentication.
         *
         * @return true if success, false if failure, null if a login is already in progress
         */
        private Boolean runAuthentication() {
            // Returns true once the subclass hook completes between beginLogin and finishLogin.
            // Returns null when another login is in progress, and false when the activity is gone
            // or the hook throws.
            Boolean loggedIn = false;
            if (getActivity() != null) {
                try {
                    if (SessionController.getInstance().isLoggingIn()) {
                        // Another login is already in progress
                        loggedIn = null;
                    } else {
                        SessionController.getInstance().beginLogin();
                        customAuthenticationTask(((BaseAccountActivity)getActivity()).mCredentials);
                        SessionController.getInstance().finishLogin();
                        loggedIn = true;
                    }
                } catch (Exception e) {
                    // The exception is stored for onSuccess and onCreate, and failLogin reports it
                    // to the session controller in place of finishLogin.
                    setException(e);
                    SessionController.getInstance().failLogin(new CareAppException("Error while authenticate the user", e));
                    CareAppException.handleSyncException((Context)getActivity(), logTag, "Error while authenticate the user", e, null);
                }
            }
            return loggedIn;
        }
    }

    /**
     * On authentication start.
     */
    protected abstract void onAuthenticationStart();

    /**
     * Custom authentication task.
     *
     * @param credentials the credentials
     */
    protected abstract void customAuthenticationTask(BaseCredentials credentials) throws Exception;

    /**
     * Custom post authentication task.
     *
     * @param credentials the credentials
     * @return true, if successful
     * @throws Exception 
     */
    protected abstract boolean customPostAuthenticationTask(BaseCredentials credentials) throws Exception;

    /**
     * On authentication failed.
     *
     * @param exception the exception
     */
    protected abstract void onAuthenticationFailed(Exception exception);

    /**
     * On authentication finished.
     */
    protected abstract void onAuthenticationFinished();
}
