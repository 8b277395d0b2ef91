/*
 * Runs the sign-in, sign-up and account-migration screen by hosting a WelcomePageSignFragment in
 * content_root and reacting to its callbacks. The fragment's mode (0 sign in, 1 sign up, 2
 * migration) is chosen from saved state or a remembered email, and it is saved again on rotation.
 * Credentials from the fragment go to startAuthenticate after a connectivity check.
 * customAuthenticationTask stores the new Session in the SessionController singleton, and
 * customPostAuthenticationTask reads it back from there, so the second hook relies on the first
 * having run. Success opens MainActivity and finishes this screen; failures become toasts, a
 * dialog or a return to the sign-in panel.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;
import android.Manifest;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import butterknife.ButterKnife;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.ApplicationController;
import com.evvinex.caredroid.careapp.controller.NetworkController;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Options;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCredentials;
import com.evvinex.caredroid.careapp.model.base.ExternalSessionCreationCredentials;
import com.evvinex.caredroid.careapp.model.base.ExternalSessionCredentials;
import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SessionAarpMigrationCredentials;
import com.evvinex.caredroid.careapp.model.base.SessionCreationCredentials;
import com.evvinex.caredroid.careapp.model.base.SessionCredentials;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.AccountServiceHelper;
import com.evvinex.caredroid.careapp.service.api.BelovedsApi;
import com.evvinex.caredroid.careapp.service.api.OptionsApi;
import com.evvinex.caredroid.careapp.service.api.ProfileApi;
import com.evvinex.caredroid.careapp.service.api.SessionApi;
import com.evvinex.caredroid.careapp.service.executor.exception.ForbiddenException;
import com.evvinex.caredroid.careapp.service.executor.exception.NotAcceptableException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerUnavailableException;
import com.evvinex.caredroid.careapp.service.executor.exception.UnauthorizedException;
import com.evvinex.caredroid.careapp.service.executor.exception.UnprocessableEntityException;
import com.evvinex.caredroid.careapp.service.sync.SyncHelperMain;
import com.evvinex.caredroid.careapp.ui.welcome.WelcomePageSignFragment;
import com.evvinex.caredroid.careapp.utils.IntentUtils;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;
import com.evvinex.caredroid.careapp.utils.SettingsUtils;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

import java.io.File;

/**
 * Activity used for user authentication
 * Activity reason : Sign in or Sign up
 */
public class AccountActivity extends BaseAccountActivity implements
        WelcomePageSignFragment.Callback {

    /**
     * Intent extra that carries a ScreenType ordinal, so reordering the enum changes what existing
     * callers ask for.
     */
    protected static final String EXTRA_SCREEN_TYPE = Authorities.buildKey(
            "isUserSigningUp");

    private static final String TAG = AccountActivity.class.getSimpleName();

    /**
     * Request code derived from TAG and a fixed name, so it stays the same across launches.
     */
    public static final int USER_AUTH_REQUEST_ID = Authorities.buildRequestCode(TAG,
            "userAuthRequest");

    /**
     * The currently shown sign panel; null until onWelcomePageSignOpenPanelAsked or
     * onWelcomePageActionAsked creates one, and checked for null before most uses.
     */
    private WelcomePageSignFragment mWelcomePageSignFragment;

    /**
     * Bundle key under which onSaveInstanceState stores the fragment mode that onCreate reads
     * back.
     */
    protected static final String KEY_MODE = Authorities.buildKey("state");

    /**----------------------------------------------------------------------------------------
     * Intents Methods
     * ----------------------------------------------------------------------------------------
     */
    public static Intent createUserAuthActivityFromAuthenticatorIntent(final Context context,
            final String authTokenType, final AccountAuthenticatorResponse authenticatorResponse) {
        // Targets LandingActivity rather than this class and always requests SIGN_IN, since the
        // account-manager path only signs in.
        final Intent intent = IntentUtils.newLaunchIntent(context, LandingActivity.class);
        intent.putExtra(EXTRA_SCREEN_TYPE, ScreenType.SIGN_IN.ordinal());

        // add authenticator response argument
        intent.putExtra(INTENT_ARG_AUTHTOKEN_TYPE, authTokenType);
        // Passing the authenticator response along lets the launched screen report its result to
        // the AccountManager request that started it.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, authenticatorResponse);
        return intent;
    }

    public static Intent createUserAuthActivityIntent(final Context context,
            final ScreenType screenType) {
        final Intent intent = new Intent(context, AccountActivity.class);
        intent.putExtra(EXTRA_SCREEN_TYPE, screenType.ordinal());
        return intent;
    }

    /**----------------------------------------------------------------------------------------
     * Inner Class
     * ----------------------------------------------------------------------------------------
     */

    public enum ScreenType {
        /**
         * Only the ordinal travels in intents (SIGN_IN 0, SIGN_UP 1, MIGRATE_FROM_AARP 2), so new
         * values should be appended at the end.
         */
        SIGN_IN, SIGN_UP, MIGRATE_FROM_AARP,
    }

    /**----------------------------------------------------------------------------------------
     * Override / Implements
     * ----------------------------------------------------------------------------------------
     */
    private static void uploadUserAvatar(final Context context, final Session session,
            final Person person) {
        // Any failure in upload, profile update or file deletion is caught below and logged, so
        // registration continues without an avatar.
        try {
            final Contact contact = person.getContact();
            // Before upload the medium avatar field holds a local file path; it is replaced with
            // the link returned by the upload.
            final String file = contact != null ? contact.getAvatarMedium() : null;
            if (contact != null && !TextUtils.isEmpty(file)) {
                final String downloadHyperLink = BelovedsApi.uploadAvatar(context,
                        Content.getInstance(), session, SyncParameters.NO_PARAMS, contact);
                contact.setAvatarMedium(downloadHyperLink);
                final SyncParameters parameters = SyncParameters.NO_PARAMS;
                // The profile is saved after the link is set so the server stores the uploaded
                // avatar instead of the local path.
                ProfileApi.updateProfile(session, person);

                if (!TextUtils.isEmpty(file)) {
                    // Removes the local image once it is uploaded; the return value of delete is
                    // ignored.
                    new File(file).delete();
                }
            }

        } catch (Exception e) {
            /* Avatar Upload shouldn't shutdown the auth process */
            CareDroidBugReport.logException(TAG, "Failed to upload user avatar. Continue auth. process without it", e);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_frame;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound after super.onCreate, which is assumed to have set the layout from getLayoutId.
        ButterKnife.bind(this);

        try {
            final SessionController session = SessionController.getInstance();
            final String enteredEmail = session.getSavedEmail();
            // -1 marks "no restored mode". A restored bundle without KEY_MODE still yields 0 from
            // getInt, which opens sign in.
            int state = -1;

            if (savedInstanceState != null) {
                state = savedInstanceState.getInt(KEY_MODE);
            }

            if (state != -1) {
                onWelcomePageSignOpenPanelAsked(state);
            }
            else {
                if (!TextUtils.isEmpty(enteredEmail)) {
                    // An email was entered before : Sign in
                    onWelcomePageSignOpenPanelAsked(0);
                }
                else {
                    // We didn't fill email in credentials fields
                    onWelcomePageSignOpenPanelAsked(1);
                }
            }
        } catch (Exception e) {
            // Startup errors are only logged, so the activity stays open, possibly with no panel
            // shown.
            CareDroidBugReport.logException(TAG, "Account sign activity error: ", e);
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        if (mWelcomePageSignFragment != null) {
            // Stored with putSerializable but read back in onCreate with getInt; this works
            // because the mode is an int that autoboxes to Integer.
            outState.putSerializable(KEY_MODE, mWelcomePageSignFragment.getMode());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected boolean onInterceptBackPress() {
        // Back is consumed only when the fragment is attached and reports that it handled the
        // press itself; otherwise the caller's default back handling applies.
        return mWelcomePageSignFragment != null && mWelcomePageSignFragment.isAdded() && mWelcomePageSignFragment.onBackButtonPressed();
    }

    @Override
    public Toolbar getToolbar() {
        return null;
    }

    /**----------------------------------------------------------------------------------------
     * Interface Callbacks : SessionLogin
     * ----------------------------------------------------------------------------------------
     */
    @Override
    public void onWelcomePageSignAsked(final BaseCredentials credentials) {
        // Without a connection no request starts and only an alert toast is shown.
        if (NetworkController.getInstance().isConnected()) {
            startAuthenticate(credentials);
        }
        else {
            CareDroidToast.showTextResource(this, R.string.error_no_internet, CareDroidToast.Style.ALERT);
        }
    }

    /**----------------------------------------------------------------------------------------
     * Interface Callbacks : Welcome Sign Panel
     * ----------------------------------------------------------------------------------------
     */

    public void onWelcomePageSignOpenPanelAsked(final int mode) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Does nothing when a panel already exists; the transaction begun above is then never
        // committed.
        if (mWelcomePageSignFragment == null) {
            mWelcomePageSignFragment = (WelcomePageSignFragment)
                    fragmentManager.findFragmentByTag(WelcomePageSignFragment.TAG);

            // After recreation the system restores the old fragment under the same tag. It is
            // removed so the new instance, with the chosen mode and this activity as callback, is
            // the only one.
            if (mWelcomePageSignFragment != null) {
                fragmentTransaction.detach(mWelcomePageSignFragment).remove(mWelcomePageSignFragment);
            }

            mWelcomePageSignFragment = WelcomePageSignFragment.newInstance();
            mWelcomePageSignFragment.setMode(mode);
            mWelcomePageSignFragment.setCallback(this);
            // replace with the tag lets findFragmentByTag locate this fragment after the next
            // recreation.
            fragmentTransaction.replace(R.id.content_root,
                    mWelcomePageSignFragment, WelcomePageSignFragment.TAG).commit();
        }
    }

    @Override
    public void onWelcomePageDebugReferralSimulatorAsked() {
        // The activity is passed twice, once as Context and once more for a second parameter of
        // the factory.
        startActivity(ReferralSimulatorActivity.createOpenReferralSimulatorIntent(this, this));
    }

    @Override
    public void onWelcomePageActionAsked(final int mode) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Unlike onWelcomePageSignOpenPanelAsked, this always builds a fresh panel and replaces
        // the current one, with an open transition.
        mWelcomePageSignFragment = WelcomePageSignFragment.newInstance();
        mWelcomePageSignFragment.setMode(mode);
        mWelcomePageSignFragment.setCallback(this);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(
                R.id.content_root, mWelcomePageSignFragment, WelcomePageSignFragment.TAG).commit();
    }

    @Override
    public void onWelcomePageAskPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 must match the check in onRequestPermissionsResult; if permission is
            // already granted, no callback arrives.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Ignores other request codes and an empty result, which can occur when the request is
        // interrupted; only the first result is read because a single permission was asked for.
        if ((requestCode == 1) && (mWelcomePageSignFragment != null) && (grantResults != null)
                && (grantResults.length > 0)) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mWelcomePageSignFragment.onContactPermissionAccepted();
            }
            else {
                mWelcomePageSignFragment.onContactPermissionDenied();
            }
        }
    }

    /**----------------------------------------------------------------------------------------
     * Interface Callbacks : Login
     * ----------------------------------------------------------------------------------------
     */
    @Override
    protected void customAuthenticationTask(final BaseCredentials sessionCredentials) throws ClientException, ServerException {
        final Session session;
        // Chooses the server call from the credentials' runtime type. Anything not matched is cast
        // to SessionCredentials, so an unlisted type fails with ClassCastException.
        if (sessionCredentials instanceof SessionCreationCredentials) {
            session = SessionApi.signUp(this,
                    (SessionCreationCredentials) sessionCredentials);

            // Records a fixed version number for accounts created through ordinary sign-up only.
            ApplicationController.getInstance().setSignedUpWithVersion(62000);
        }
        else if (sessionCredentials instanceof ExternalSessionCredentials) {
            session = SessionApi.signInExternal(this,
                    (ExternalSessionCredentials) sessionCredentials);
        }
        else if (sessionCredentials instanceof ExternalSessionCreationCredentials) {
            session = SessionApi.signUpExternal(this,
                    (ExternalSessionCreationCredentials) sessionCredentials);
        }
        else if (sessionCredentials instanceof SessionAarpMigrationCredentials) {
            // Migration needs the session already stored on the device account to claim the user.
            // The returned session is written back to that account at once.
            final Session previousSession = AccountServiceHelper.getSession(this);
            session = SessionApi.claimUser(this, previousSession, (SessionAarpMigrationCredentials) sessionCredentials);
            AccountServiceHelper.setSession(this, session);
        }
        else {
            session = SessionApi.signIn(this,
                    (SessionCredentials) sessionCredentials);
        }

        final SessionController sessionController = SessionController.getInstance();
        // The session is published here so customPostAuthenticationTask can read it from the
        // controller; clearing the error state drops any earlier failure.
        sessionController.setSession(session);
        sessionController.clearErrorState();
    }

    @Override
    protected boolean customPostAuthenticationTask(
            final BaseCredentials sessionCredentials) throws Exception {
        final Session session = SessionController.getInstance().getSession();
        final boolean isRegistering = sessionCredentials instanceof SessionCreationCredentials;
        // Tags later bug reports with the signed-in person.
        CareDroidBugReport.setUserIdentifier(session.getPersonId());
        // upload user avatar if it exists
        if (isRegistering) {
            // The user avatar is added with the sign up process
            uploadUserAvatar(getApplicationContext(), session,
                    SessionCreationCredentials.class.cast(sessionCredentials).getUser());
        }

        // The device account is added after the avatar upload. Only the migration path writes the
        // account earlier, in customAuthenticationTask.
        AccountServiceHelper.addAccount(this, session);

        // Waits one second before the options, beloved-update and sync calls below; interruption
        // is not reported.
        PlatformUtils.sleepQuietly(1000);

        if (isRegistering) {
            final Person user = SessionCreationCredentials.class.cast(sessionCredentials).getUser();
            // Options are loaded only for new registrations. The onboarding flag read below is not
            // kept.
            final Options options = OptionsApi.loadOptions(session,user);

            if (options != null && options.mAndroid != null) {
                options.mAndroid.isOnboardingActivated();
            }

            // Mark the user as beloved
            user.setIsBeloved(true);
            // New users are saved as beloved on the server before the sync, so the sync fetches
            // the updated record.
            BelovedsApi.updateBeloved(session, user);
        }

        // Launch a fully complete synchronisation to refresh database
        final SyncParameters syncParameters = SyncParameters.create(SyncParameters.Strategy.FULL_BY_USER_PREFETCH);
        // A full prefetch sync runs in this task with a new SyncResult that is not read
        // afterwards.
        final SyncHelperMain syncHelper = new SyncHelperMain(getApplicationContext(), session, syncParameters, new SyncResult());
        syncHelper.sync();

        if (!isRegistering) {
            // The time zone setting is refreshed only on sign in, not after sign-up.
            SettingsUtils.updateTimeZone(); // update settings after a login
        }

        // Migrated accounts are flagged only after the sync succeeds; an exception earlier in this
        // method skips it.
        if (sessionCredentials instanceof SessionAarpMigrationCredentials) {
            AccountServiceHelper.markAarpAccountsMigrated(getApplicationContext());
        }

        // Always reports success; failures arrive as thrown exceptions.
        return true;
    }

    @Override
    protected void onAuthenticationStart() {

    }

    @Override
    protected void onAuthenticationFailed(final Exception e) {
        if (e instanceof CareDroidException) {
            final CareDroidException careDroidException = (CareDroidException) e;
            String errorMessage;

            // Both types are cast to ServerException to read their RestStatus. The server's error
            // text replaces the generic message when a status exists.
            if (careDroidException instanceof UnauthorizedException
                    || careDroidException instanceof UnprocessableEntityException) {
                final ServerException serverException = (ServerException) careDroidException;
                final RestStatus restStatus = serverException.getStatus();
                errorMessage = getString(R.string.server_unknown_server_error);
                if (restStatus != null) {
                    errorMessage = restStatus.getErrorsAsString();
                }
                CareDroidToast.showText(this, errorMessage, CareDroidToast.Style.ALERT);
            }
            else if (careDroidException instanceof ServerUnavailableException) {
                CareDroidToast.showTextResource(this, R.string.server_unavailable_error, CareDroidToast.Style.INFO);
            }
            else if (careDroidException instanceof NotAcceptableException
                    || careDroidException instanceof ForbiddenException) {
                // NotAcceptable and Forbidden show a dialog instead of a toast.
                showInvalidClientDialog();
            }

            // Checked separately from the chain above, so an Unauthorized failure shows its toast
            // and then may also take this path.
            if (careDroidException instanceof UnauthorizedException) {

                final Session oldAarpSession = AccountServiceHelper.getSession(getApplicationContext());
                // When the stored session is marked as changing password, the old account is
                // flagged migrated and the session cleared. The sign-in panel is then shown even
                // if that cleanup fails.
                if (oldAarpSession != null && oldAarpSession.isChangingPassword()) {
                    try {
                        AccountServiceHelper.markAarpAccountsMigrated(getApplicationContext());
                        SessionController.getInstance().clearSession();
                    } catch (Exception deleteException) {
                        CareDroidBugReport.logException(TAG, "Failed to delete aarp account", deleteException);
                    }
                    // Back to the sign in panel
                    onWelcomePageActionAsked(0);
                }
            }
        } else {
            // Failures that are not CareDroidException are only logged and give the user no
            // message.
            CareDroidBugReport.logException(TAG, "Authentication failed - unknown error", e);
        }
    }

    @Override
    protected void onAuthenticationFinished() {
        final View contentView = findViewById(R.id.content_root);
        // Disables the content tree so the form can't be used while MainActivity starts.
        ViewUtils.setViewEnabled(this, contentView, false);

        // Mode 1 is the sign up panel, mode 2 the AARP migration
        final boolean isSignUp = mWelcomePageSignFragment != null
                && mWelcomePageSignFragment.getMode() == 1;

        // The sign-up flag is true only for mode 1; a null panel counts as not signing up.
        final Intent intent = IntentUtils.newLaunchIntent(this, MainActivity.class, isSignUp);
        // Mode 2 (migration) adds an extra telling MainActivity that the account was just
        // migrated.
        if (mWelcomePageSignFragment.getMode() == 2) {
            intent.putExtra(MainActivity.EXTRA_AARP_MIGRATION, true);
        }
        startActivity(intent);
        // RESULT_OK tells a caller using startActivityForResult that authentication succeeded
        // before this screen closes.
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**----------------------------------------------------------------------------------------
     * Interface Callbacks : Logout
     * ----------------------------------------------------------------------------------------
     */
    @Override
    public void onSessionLogoutStarted() {

    }

    @Override
    public void onSessionLoginFinished() {

    }

    @Override
    public void onSessionLoginFailed(final CareDroidException e) {

    }

    @Override
    public void onSessionLoginStarted() {

    }

    @Override
    public void onSessionLogoutFinished() {

    }

    @Override
    public void onSessionLogoutFailed(final CareDroidException e) {

    }

    @Override
    protected void onSetupTheme(final CareDroidTheme.Theme theme) {
        super.onSetupTheme(theme);
        // Assumes the layout from getLayoutId contains a DrawerLayout with this id; the cast fails
        // otherwise.
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.content_drawer);
        drawer.setStatusBarBackgroundColor(theme.statusBarColor);
    }
}
