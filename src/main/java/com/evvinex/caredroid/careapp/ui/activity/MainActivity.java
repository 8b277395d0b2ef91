/*
 * Hosts the main screen: a drawer layout with the navigation menu on the start edge and the
 * notifications list on the end edge, around module host fragments provided by the base activity.
 * Module URIs arrive from intents, the menu fragment, notifications and module callbacks, and pass
 * through navigateToUri and onModuleActionAsked into shell, toolbar or sign-out handling.
 * Background work is started with Content's edit perform, and its completion comes back as a
 * ContentOperationEvent on the Otto bus, where onCustomQueryFinished shows the sign-out dialog or
 * schedules onboarding. A loader on the notifications cursor drives the toolbar bell icon. The
 * selected person, toolbar parameters, consumed intent timestamp and launch flags survive
 * recreation through the saved state bundle.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentContract;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.controller.FacebookSdkController;
import com.evvinex.caredroid.careapp.controller.NetworkController;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.events.sync.NotificationsSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.model.ScansSession;
import com.evvinex.caredroid.careapp.model.dao.ScansSessionDao;
import com.evvinex.caredroid.careapp.service.sync.SyncAdapter;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.CheckStartOnboardingFlow;
import com.evvinex.caredroid.careapp.ui.menu.MainMenuFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.config.ShellParameters;
import com.evvinex.caredroid.careapp.ui.modules.config.ToolbarParameters;
import com.evvinex.caredroid.careapp.ui.modules.settings.SettingsParameters;
import com.evvinex.caredroid.careapp.ui.notifications.NotificationsAdapter;
import com.evvinex.caredroid.careapp.ui.notifications.NotificationsFragment;
import com.evvinex.caredroid.careapp.utils.IntentUtils;
import com.evvinex.caredroid.careapp.utils.RunnableExt;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.DeadEvent;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;
import java.util.List;

public class MainActivity extends BaseActivity implements
        LoaderManager.LoaderCallbacks<LoaderResult>,
        Toolbar.OnMenuItemClickListener,
        SessionController.Callback,
        MainMenuFragment.Callback,
        ModuleCallback,
        NotificationsFragment.Callback {
    public static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Intent extra read only on a fresh onCreate to set mAarpMigration; after recreation the value
     * comes from saved state instead.
     */
    public static final String EXTRA_AARP_MIGRATION = Authorities.extraName("aarpMigration");
    /**
     * Loader ids are derived from TAG plus a suffix. Only NOTIFICATION_LOADER_ID goes through the
     * support LoaderManager; the other two are passed to Content perform and matched again in
     * onCustomQueryFinished.
     */
    static final int NOTIFICATION_LOADER_ID = Authorities.loaderId(TAG, "loader.notification");
    private static final int SIGNOUT_CHECK_SYNC_PENDING_LOADER_ID = Authorities.loaderId(TAG, "loader.checksyncpending");
    private static final int START_ONBOARDING_LOADER_ID = Authorities.loaderId(TAG, "loader.loadOnbording");

    private static final String KEY_SELECTED_PERSON_ID = Authorities.stateName(TAG, "selectedPersonId");
    private static final String KEY_TOOLBAR_PARAMETERS = Authorities.stateName(TAG, "toolbarParameters");
    /**
     * Used both as the intent extra name in createOpenMainIntent and as the saved state key for
     * mConsumedIntentTimestamp.
     */
    private static final String KEY_INTENT_TIMESTAMP = Authorities.keyName(TAG, "intentTimestamp");
    private static final String KEY_FIRST_LAUNCH = Authorities.keyName(TAG, "firstLaunch");
    private static final String KEY_AARP_MIGRATION = Authorities.keyName(TAG, "aarpMigration");
    private static final String KEY_ONBOARDING_LAUNCHED = Authorities.keyName(TAG, "onboardingLaunched");

    @BindView(R.id.content_drawer)
    DrawerLayout mDrawerLayout;

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the creating
     * thread; it only delays beloved selection from the menu.
     */
    private final Handler mMenuActionsHandler = new Handler();
    private final Handler mSurveyHandler = new Handler(Looper.getMainLooper());
    MainMenuFragment mMainMenu;
    NotificationsFragment mNotificationsFragment;
    /**
     * Zero means no person is selected. Set from saved state, from menu URIs and from results of
     * the invite screens, and used for syncing, settings and CI URIs.
     */
    long mSelectedPersonId;
    CheckStartOnboardingFlow mCheckStartOnboardingFlow;
    boolean mAarpMigration;
    /**
     * Created only in setupToolbarAsked, which runs when a toolbar action with code 0 arrives.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    private boolean mFirstLaunch;
    private boolean mOnboardingLaunched;
    private ToolbarParameters mToolbarParameters;
    private ShellParameters mShellParameters;
    /**
     * Timestamp of the last intent whose data was consumed by clearIntentData; onPostCreate
     * compares the incoming intent's timestamp with it so the same intent is not handled twice.
     */
    private long mConsumedIntentTimestamp;
    /**
     * One instance is reused for every sign-out check; its syncPending field keeps the last query
     * result until onCustomQueryFinished reads it.
     */
    private CheckSyncPending mSignoutCheckSyncPending = new CheckSyncPending();

    /**
     * Stamps the intent with the current time so onPostCreate can tell whether this intent's data
     * has already been consumed.
     */
    static Intent createOpenMainIntent(final Context context) {
        final Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(KEY_INTENT_TIMESTAMP, System.currentTimeMillis());
        return intent;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FragmentManager fm = getSupportFragmentManager();

        // The shadow is set only for the start edge, where the navigation menu lives.
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        mDrawerLayout.setFocusableInTouchMode(false);

        long personId = 0;

        // On recreation every flag is restored from the bundle; only a fresh start reads the
        // launching intent's extras and counts an app open.
        if (savedInstanceState != null) {
            personId = savedInstanceState.getLong(KEY_SELECTED_PERSON_ID);
            mToolbarParameters = savedInstanceState.getParcelable(KEY_TOOLBAR_PARAMETERS);
            mConsumedIntentTimestamp = savedInstanceState.getLong(KEY_INTENT_TIMESTAMP, 0);
            mFirstLaunch = savedInstanceState.getBoolean(KEY_FIRST_LAUNCH, false);
            mAarpMigration = savedInstanceState.getBoolean(KEY_AARP_MIGRATION, false);
            mOnboardingLaunched = savedInstanceState.getBoolean(KEY_ONBOARDING_LAUNCHED, false);
        } else {
            final SettingsController settingsController = SettingsController.getInstance();
            personId = 0;
            mToolbarParameters = null;
            mConsumedIntentTimestamp = 0;
            mFirstLaunch = getIntent() != null && getIntent().getBooleanExtra(IntentUtils.EXTRA_FIRST_LAUNCH, false);
            mAarpMigration = getIntent() != null && getIntent().getBooleanExtra(EXTRA_AARP_MIGRATION, false);
            mOnboardingLaunched = false;
            // The open count grows only on a fresh creation, not on rotation or recreation;
            // onPostCreate reads it to decide on the survey.
            settingsController.setAppOpenedCount2(settingsController.getAppOpenedCount() + 1);
        }

        mSelectedPersonId = personId;
        mCheckStartOnboardingFlow = CheckStartOnboardingFlow.builder()
                .firstLaunch(mFirstLaunch)
                .build();
        // The onboarding check runs once per launch; its end comes back as the
        // ContentOperationEvent of START_ONBOARDING_LOADER_ID.
        if (!mOnboardingLaunched) {
            // The flag is set before perform and is saved in onSaveInstanceState, so a recreated
            // activity does not start the onboarding check again.
            mOnboardingLaunched = true;
            Content.getInstance().getEdit().perform(START_ONBOARDING_LOADER_ID, mCheckStartOnboardingFlow);
        }

        // Any exception while attaching fragments is reported and swallowed, so mMainMenu or
        // mNotificationsFragment may stay null after this block.
        try {
            attachHostFragments();

            // Looking up by tag first reuses the menu fragment the FragmentManager restored after
            // recreation instead of adding a second one.
            mMainMenu = (MainMenuFragment) fm.findFragmentByTag(MainMenuFragment.TAG);
            if (mMainMenu == null) {
                mMainMenu = (MainMenuFragment.newInstance());
                fm.beginTransaction()
                        .replace(R.id.content_menu, mMainMenu, MainMenuFragment.TAG)
                        .commit();
            }
            // The callback is set on both reused and new instances, since a restored fragment has
            // no reference to this new activity.
            mMainMenu.setCallback(this);

            // The notifications fragment is taken from the layout by id, never created here, so it
            // can be absent.
            mNotificationsFragment = (NotificationsFragment) fm.findFragmentById(R.id.notification_drawer);
            if (mNotificationsFragment != null) {
                mNotificationsFragment.setCallback(this);
            }
        } catch (final Exception e) {
            CareDroidBugReport.reportWithException(TAG, e.getMessage(), e);
        }

        // initLoader reconnects to an existing notification loader after recreation, or creates
        // one through onCreateLoader.
        getSupportLoaderManager().initLoader(NOTIFICATION_LOADER_ID, null, this);
    }

    @Override
    protected void onPostSetContentView() {
        super.onPostSetContentView();

        // Create custom content view stub
        final LayoutInflater li = CareDroidTheme.createThemedInflater(this);
        // Inflates the activity's content directly into mDrawerLayout, so the layout must already
        // be bound when this hook is called.
        li.inflate(R.layout.include_activity_main, mDrawerLayout, true);
    }

    @Override
    public Toolbar getToolbar() {
        // The toolbar belongs to the module host view fragment, so callers in this class check it
        // for null before use.
        return mModuleHostViewFragment.getToolbar();
    }

    @Override
    public void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        final Intent intent = getIntent();

        // Only intents carrying data are considered. Example: extra 1000 with
        // mConsumedIntentTimestamp 0 is handled; clearIntentData then stores 1000, so after
        // recreation the restored 1000 matches and the intent is skipped. An extra of 0 is
        // skipped, and an intent without the extra is always handled.
        if (intent != null && intent.getData() != null) {
            boolean hasIntentTimestampBeenVisited = true;
            if (intent.hasExtra(KEY_INTENT_TIMESTAMP)) {
                final long intentTimestamp = intent.getLongExtra(KEY_INTENT_TIMESTAMP, 0);
                hasIntentTimestampBeenVisited = intentTimestamp != 0 && intentTimestamp != mConsumedIntentTimestamp;
            }
            final Uri uri = intent.getData();

            if (uri != null && hasIntentTimestampBeenVisited) {
                clearIntentData();
                navigateToUri(uri);
                // The menu keeps the URI as pending as well as the direct navigation here.
                mMainMenu.setPendingUri(uri);
            }
        }

        final SettingsController settingsController = SettingsController.getInstance();
        // The survey runnable is scheduled only after the third open, since the count is bumped
        // once per fresh onCreate; it runs ten seconds later on the main looper.
        if (settingsController.getAppOpenedCount() > 2) {
            mSurveyHandler.postDelayed(new MainActivitySurveyRunnable(this), 10000L);
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resyncs the toggle's indicator with the drawer state after a configuration change.
        mDrawerToggle.syncState();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        outState.putLong(KEY_SELECTED_PERSON_ID, mSelectedPersonId);
        outState.putParcelable(KEY_TOOLBAR_PARAMETERS, mToolbarParameters);
        outState.putLong(KEY_INTENT_TIMESTAMP, mConsumedIntentTimestamp);
        outState.putBoolean(KEY_FIRST_LAUNCH, mFirstLaunch);
        outState.putBoolean(KEY_AARP_MIGRATION, mAarpMigration);
        outState.putBoolean(KEY_ONBOARDING_LAUNCHED, mOnboardingLaunched);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // setIntent is not called, so getIntent keeps returning the original intent; navigation is
        // posted on mHandler to run after this callback returns.
        final Uri uri = (intent == null ? null : intent.getData());
        if (uri != null) {
            mHandler.post(new MainActivityNavigateToUriRunnable(this, uri));
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both invite flows return the new person's local id under the same extra; an id of 0
        // means none and is ignored.
        if ((requestCode == InviteBelovedActivity.BELOVED_REQUEST_ID
                         || requestCode == InviteCareSomeoneActivity.REQUEST_CARE_SOMEONE) && data != null) {
            final long personId = data.getLongExtra(InviteBelovedActivity.EXTRA_PERSON_LOCAL_ID, 0);
            if (mMainMenu != null && personId != 0) {
                mMainMenu.updateMenuStateWithPersonId(personId);
            }
        }

        // The menu is refreshed after any return from a modal module, whatever the result code.
        if (requestCode == ModalActivity.MODULE_REQUEST_ID) {
            if (mMainMenu != null) {
                // refresh the menu
                mMainMenu.refreshView();
            }
        }
    }

    @Override
    public void onModuleActionAsked(final Uri uri) {
        // The base class handles the URI first; this override then checks for its own action
        // names.
        super.onModuleActionAsked(uri);

        // Only the first action parameter is used, and an empty or null parameter list leaves the
        // shell state unchanged.
        if (ModuleUri.containsAction(uri, "shell")) {
            final List<String> shellParameters = ModuleUri.getActionParameters(uri);
            if (shellParameters != null && shellParameters.size() > 0) {
                mShellParameters = ShellParameters.create(shellParameters.get(0));
                applyShellParameters();
            }
        } else if (ModuleUri.containsAction(uri, "toolbar")) {
            // 1. set new toolbar parameters
            final List<String> toolbarParameters = ModuleUri.getActionParameters(uri);
            if (toolbarParameters != null && toolbarParameters.size() > 0) {
                mToolbarParameters = ToolbarParameters.create(toolbarParameters.get(0));

                // 2. handle stated action for toolbar parameters
                if (mToolbarParameters != null) {
                    // Action codes: 0 builds the drawer toggle, 1 opens the notification drawer, 2
                    // hides the custom menu item, 3 shows and configures it; other values do
                    // nothing.
                    switch (mToolbarParameters.getAction()) {
                        case 0:
                            setupToolbarAsked();
                            break;
                        case 1:
                            openNotificationDrawer();
                            break;
                        case 2:
                            hideCustomMenuIcon();
                            break;
                        case 3:
                            setupCustomMenuIcon();
                            break;
                        default:
                            break;
                    }
                }
            }
        } else if (ModuleUri.containsAction(uri, "sign_out")) {
            // Sign-out is not started directly: pending scan sessions are checked first, and the
            // confirmation dialog appears when the ContentOperationEvent for this id arrives.
            Content.getInstance().getEdit().perform(SIGNOUT_CHECK_SYNC_PENDING_LOADER_ID, mSignoutCheckSyncPending);
        }
    }

    @SuppressWarnings("deprecation")
    private void hideCustomMenuIcon() {
        final Toolbar toolbar = getToolbar();
        if (toolbar == null) {
            return;
        }
        final MenuItem item = toolbar.getMenu().findItem(R.id.menu_custom);
        if (item != null) {
            item.setOnMenuItemClickListener(null);
            item.setVisible(false);
        }
    }

    @SuppressWarnings("deprecation")
    private void setupCustomMenuIcon() {
        final Toolbar toolbar = getToolbar();
        if (toolbar == null) {
            return;
        }
        final MenuItem item = toolbar.getMenu().findItem(R.id.menu_custom);
        if (item != null) {
            final ToolbarParameters.MenuParameters parameters = mToolbarParameters.getMenuParameters();
            if (parameters == null) {
                return;
            }
            item.setVisible(true);
            item.setTitle(parameters.getTitleResId());
            item.setIcon(parameters.getIconResId());
            item.setOnMenuItemClickListener(new MainActivityModuleMenuItemClickListener(this, parameters));
        }
    }

    @Override
    protected void onModuleResultAsked(final Uri uri) {
        // Parameters are handled before the base class sees the URI. If both names are present,
        // delete_beloved takes precedence.
        final List<String> parameters = ModuleUri.getActionParameters(uri);
        if (parameters != null && parameters.size() > 0) {
            if (parameters.contains("delete_beloved")) {
                // Notifying the contacts URI lets observers of person data reload before the menu
                // drops the deleted person.
                getContentResolver().notifyChange(ContentContract.Persons.contactExtUri(), null);
                mMainMenu.onDeleteBelovedAsked(ModuleUri.getPersonId(uri));
            } else if (parameters.contains("sign_out")) {
                Content.getInstance().getEdit().perform(SIGNOUT_CHECK_SYNC_PENDING_LOADER_ID, mSignoutCheckSyncPending);
            }
        }
        super.onModuleResultAsked(uri);
    }

    @Override
    protected void onModuleEndAsked() {
        // Only the details host fragment is unloaded, and the base implementation is not called.
        unloadInline(mModuleHostDetailsFragment);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys the notification loader and removes the session callback, then clears the host
        // fragment callbacks so they stop calling into this destroyed activity.
        getSupportLoaderManager().destroyLoader(NOTIFICATION_LOADER_ID);
        SessionController.getInstance().removeCallback((SessionController.Callback) this);

        // Remove callbacks for host fragments
        if (mModuleHostViewFragment != null) {
            mModuleHostViewFragment.setCallback(null);
        }
        if (mContextualFragment != null) {
            mContextualFragment.setCallback(null);
        }
    }

    @Override
    protected boolean onInterceptBackPress() {
        // The first back press opens the navigation drawer and is consumed; when the drawer is
        // already open it returns false so the base class handles back.
        final boolean result = true;
        if (!navigationDrawerIsOpen()) {
            openNavigationDrawer();
            return result;
        }
        return !result;
    }

    @Override
    protected void onViewModuleShown(final Uri moduleUri, boolean fromModule) {
        // The no_evvinex entity is the empty-state view built in
        // onMainMenuBelovedsListLoadedEmpty.
        final String action = ModuleUri.getEntityName(moduleUri);

        final boolean isBelovedScopeInitializing = "no_evvinex".equals(action);
        final boolean isViewFollowingBelovedScopeAsked = ModuleUri.isEveryone(moduleUri);
        // Views not originating from a module that either initialise the empty scope or target one
        // person trigger the delayed drawer close; 200 ms lets the view settle first.
        if (!fromModule && (isBelovedScopeInitializing || !isViewFollowingBelovedScopeAsked)) {
            mHandler.postDelayed(new MainActivityCloseNavigationDrawerRunnable(this), 200L);
        }

        // Views raised from a module or scoped to everyone leave the menu selection unchanged;
        // only person-scoped views update it.
        if (!fromModule && !isViewFollowingBelovedScopeAsked) {
            updateMainMenuWithUri(moduleUri);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onMenuItemClick(final MenuItem menuItem) {
        // Returning false reports every item click as unhandled by this listener.
        return false;
    }

    @Override
    public void onMenuSettingsAsked() {
        Analytics.getInstance().trackFeature("Settings", "Clicked");
        // Builds an edit action on settings for everyone, with the main settings view and the
        // current person id as a parameter, then routes it like any other module action.
        onModuleActionAsked(ModuleUri.performActionEdit(SettingsParameters.create(SettingsParameters.ViewType.MAIN)
                .toActionParameters())
                .withParameter("personLocalId", String.valueOf(mSelectedPersonId))
                .forEveryone()
                .on("settings")
                .build());
    }

    @Override
    public void onMainMenuCloseAsked() {
        closeNavigationDrawer();
    }

    @Override
    public void onNotificationItemClicked() {
        // The notification drawer closes 120 ms after an item click rather than at once.
        mHandler.postDelayed(new MainActivityCloseNotificationDrawerRunnable(this), 120L);
    }

    @Override
    public void onNotificationsDismissed() {
        closeNotificationDrawer();
        // The bell switches to the empty icon at once, without waiting for the notifications
        // loader to report.
        setToolbarNotificationIcon(R.drawable.ic_action_social_notifications_none);
    }

    @Override
    public void onMainMenuThemeChangedAsked() {
        final CareDroidTheme theme = CareDroidTheme.getInstance();
        // The new theme goes to the host fragment, and the drawer's status bar takes the theme's
        // dark primary colour.
        mModuleHostViewFragment.onThemeChangeAsked(theme);
        mDrawerLayout.setStatusBarBackgroundColor(theme.getPrimaryDarkColor());
    }

    @Override
    public void onMainMenuBelovedAsked(final Uri uri) {
        // Selection waits 600 ms when the navigation drawer is open; otherwise it is posted with
        // no delay.
        final int delay = (navigationDrawerIsOpen() ? 600 : 0);
        mMenuActionsHandler.postDelayed(new MainActivitySelectBelovedRunnable(this, uri), delay);
    }

    @Override
    public void onMainMenuModuleActionAsked(final Uri uri) {
        onModuleActionAsked(uri);
    }

    @Override
    public void onMainMenuBelovedsListLoaded(Uri uri) {
        // The person id is taken from the menu's URI before any deep link replaces it, so syncing
        // and later CI URIs use the menu's person.
        mSelectedPersonId = ModuleUri.getPersonId(uri);

        syncBelovedIfNeeded();

        final FacebookSdkController facebookSdkController = FacebookSdkController.getInstance();
        // A pending deep link other than EMPTY replaces the menu's URI for navigation.
        final Uri fbUri = facebookSdkController.consumeDeeplinkUri();
        if (fbUri != null && fbUri != Uri.EMPTY) {
            uri = fbUri;
        }

        navigateToUri(uri);
        // When nothing is shown after navigating, the menu's current URI is opened as a module
        // action.
        if (mModuleHostViewFragment.getUri() == Uri.EMPTY) {
            // Fall back to the menu's current uri when nothing is shown
            onModuleActionAsked(mMainMenu.getCurrentUri());
        }
    }

    @Override
    public void onMainMenuBelovedsListLoadedEmpty() {
        // An empty list shows the no_evvinex view for everyone, which onViewModuleShown treats as
        // scope initialisation and so closes the drawer.
        final Uri current = ModuleUri.performActionView()
                .forEveryone()
                .on("no_evvinex")
                .build();
        onModuleActionAsked(current);
    }

    private void updateMainMenuWithUri(final Uri uri) {
        // A URI without a person keeps the current one, and syncing runs only on a change.
        // Example: with 5 selected, a URI for person 0 keeps 5 and skips sync; a URI for person 7
        // selects 7 and syncs.
        long personId = ModuleUri.getPersonId(uri);
        if (personId == 0) {
            personId = mSelectedPersonId;
        }
        if (personId != mSelectedPersonId) {
            mSelectedPersonId = personId;
            syncBelovedIfNeeded();
        }
        mMainMenu.updateMenuStateWithUri(uri);
    }

    @Override
    public void onMainMenuAddBelovedAsked() {
        final Intent intent = InviteBelovedActivity.createOpenInviteBelovedIntent(this);
        // The new person's id comes back in onActivityResult under BELOVED_REQUEST_ID.
        startActivityForResult(intent, InviteBelovedActivity.BELOVED_REQUEST_ID);
    }

    @Override
    public Loader onCreateLoader(final int id, final Bundle args) {
        // Only the notification loader is created here; every other id returns null.
        if (id == NOTIFICATION_LOADER_ID) {
            return NotificationsAdapter.createNewNotificationsLoader(this);
        }
        return null;
    }

    @Override
    public void onLoadFinished(final Loader loader, final LoaderResult result) {
        if (loader.getId() == NOTIFICATION_LOADER_ID) {
            // A null cursor leaves the icon unchanged; a count of 0 shows the empty bell, any
            // other count the active bell.
            final Cursor cursor = (Cursor) result.data;
            if (cursor == null) {
                return;
            }
            if (cursor.getCount() == 0) {
                setToolbarNotificationIcon(R.drawable.ic_action_social_notifications_none);
            } else {
                setToolbarNotificationIcon(R.drawable.ic_action_social_notifications_on);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void setToolbarNotificationIcon(final int iconRes) {
        // Does nothing when the toolbar, its menu or the notifications item is missing.
        if (getToolbar() == null) {
            return;
        }
        final Menu menu = getToolbar().getMenu();
        if (menu != null) {
            final MenuItem notif = menu.findItem(R.id.menu_notifications);
            if (notif != null) {
                notif.setIcon(iconRes);
            }
        }
    }

    @Override
    public void onLoaderReset(final Loader loader) {
        // Nothing to do
    }

    @Override
    public void onSessionLoginStarted() {

    }

    @Override
    public void onSessionLoginFinished() {
        // Rebuilds the options menu once a login completes.
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onSessionLoginFailed(final CareDroidException e) {

    }

    @Override
    public void onSessionLogoutStarted() {

    }

    final void showSigningOutProgress() {
        // Posting through runOnUiThread lets callers on any thread show the progress.
        runOnUiThread(new MainActivitySigningOutProgressRunnable(this));
    }

    @Override
    public void onSessionLogoutFinished() {
        // Logout completion may arrive off the main thread, so the UI work is posted to it.
        runOnUiThread(new MainActivityLogoutFinishedRunnable(this));
    }

    @Override
    public void onSessionLogoutFailed(final CareDroidException e) {
    }

    @SuppressWarnings("ThrowableResultOfMethodCallIgnored")
    final void syncBelovedIfNeeded() {
        try {
            final boolean fullSync = SyncService.syncIfNeeded(this, mSelectedPersonId);
            if (fullSync) {
                final NetworkController networkController = NetworkController.getInstance();
                final boolean internetAvailable = networkController.isConnected();
                if (!internetAvailable) {
                    CareDroidToast.makeText(this, R.string.error_no_internet, CareDroidToast.Style.ALERT).show();
                }
            }
        } catch (final Exception e) {
            // If checking the sync state throws, a sync for the person is requested anyway and the
            // exception is reported.
            SyncService.requestPersonSync(this, mSelectedPersonId);
            CareDroidBugReport.reportWithException(TAG, "Failed to get sync marker. Perform a full sync on this person", e);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_module;
    }

    @Subscribe
    public void onSyncChanged(final SyncEvent event) {
        new StringBuilder("onSyncChanged(): event: ").append(event);

        if (event.isEntityGone()) {
            CareDroidToast.showText(MainActivity.this, event.getResult().getMessage(), CareDroidToast.Style.ALERT);
        } else if (event.isCancelled() && event.getEnforceState() == SyncAdapter.EnforceState.ENFORCE_LOG_OUT) {
            // Reset the enforced state and sign out
            SyncService.setEnforceState(SyncAdapter.EnforceState.ENFORCE_NO_STATE);
            SessionController.getInstance().startUnauthentication();
        }
    }

    @Subscribe
    public void onSyncNotificationsChanged(final NotificationsSyncEvent event) {
        new StringBuilder("onSyncNotificationsChanged(): event: ").append(event);

        // Only a progress of exactly 100 marks completion; intermediate progress events are
        // ignored.
        if (event.getProgress() == 100) {
            // Refresh notifications view when notifications sync works finished
            NotificationsAdapter.notifyNotificationsChanges(getBaseContext());
        }
    }

    @Subscribe
    public void onCustomQueryFinished(final ContentOperationEvent event) {
        // Both Content operations started by this activity report through this subscriber, so it
        // dispatches on the loader id.
        if (event != null) {
            if (event.getLoaderId() == SIGNOUT_CHECK_SYNC_PENDING_LOADER_ID) {
                String logoutMessage;
                if (mSignoutCheckSyncPending != null) {
                    // The message warns about pending scan uploads only when the last
                    // CheckSyncPending run found any.
                    if (mSignoutCheckSyncPending.syncPending) {
                        logoutMessage = getString(R.string.logging_out_confirmation_message_med_scan_upload_pending);
                    } else {
                        logoutMessage = getString(R.string.logging_out_confirmation_message);
                    }
                } else {
                    logoutMessage = getString(R.string.logging_out_confirmation_message);
                }

                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The dialog cannot be dismissed by back or outside touch, so the user must pick
                // confirm or cancel.
                builder.setCancelable(false);
                builder.setTitle(R.string.logging_out_confirmation_title)
                       .setMessage(logoutMessage)
                       .setPositiveButton(R.string.logging_out_confirmation_ok_button, new MainActivityLogoutConfirmClickListener(this))
                       .setNegativeButton(R.string.logging_out_confirmation_cancel_button, new MainActivityLogoutCancelClickListener(this));
                builder.show();
            } else if (event.getLoaderId() == START_ONBOARDING_LOADER_ID) {
                // The onboarding runnable runs 100 ms after its query finishes, on the handler of
                // the current thread.
                new Handler().postDelayed(new MainActivityOnboardingRunnable(this), 100L);
            }
        }
    }

    @Override
    public void onNavigationRequested(final Uri uri) {
        navigateToUri(uri);
    }

    final void navigateToUri(final Uri defaultUri) {
        new StringBuilder("Navigating to requested item defaultUri=").append(defaultUri);
        // Notification side effects run first: a notificationId marks that notification read, and
        // only without one does notifications=true open the drawer.
        final String notificationId = defaultUri.getQueryParameter("notificationId");
        final boolean openNotifications = defaultUri.getBooleanQueryParameter("notifications", false);

        if (notificationId != null) {
            if (mNotificationsFragment != null) {
                mNotificationsFragment.markNotificationRead(notificationId);
            }
        } else if (openNotifications) {
            openNotificationDrawer();
        }

        // Routing order is a module URI, then a CI URI wrapped in a module action for the selected
        // person, then any other non-empty URI opened as a web URL; Uri.EMPTY leads nowhere.
        if (ModuleUri.isModuleUri(defaultUri)) {
            onModuleActionAsked(defaultUri);
        } else if (ModuleCiUri.isValid(defaultUri)) {
            onModuleActionAsked(ModuleUri.performActionCiUri(defaultUri.toString())
                    .forPerson(mSelectedPersonId)
                    .build());
        } else if (!defaultUri.equals(Uri.EMPTY)) {
            IntentUtils.openWebUrl((Context) this, defaultUri.toString());
        }
    }

    final boolean isNavigationDrawerView(final View view) {
        // A null view counts as matching, as it does in isNotificationDrawerView.
        return (view == null || view.getId() == R.id.content_menu);
    }

    final boolean isNotificationDrawerView(final View view) {
        return (view == null || view.getId() == R.id.notification_drawer);
    }

    public boolean navigationDrawerIsOpen() {
        // The isDestroyed guard keeps posted runnables that arrive after destruction from touching
        // the drawer layout.
        return !isDestroyed() && mDrawerLayout.isDrawerOpen(GravityCompat.START);
    }

    public boolean notificationDrawerIsOpen() {
        return !isDestroyed() && mDrawerLayout.isDrawerOpen(GravityCompat.END);
    }

    /**
     * Opening one drawer closes the other, so these methods keep at most one drawer open.
     */
    public void openNavigationDrawer() {
        if (!isDestroyed()) {
            mDrawerLayout.openDrawer(GravityCompat.START);
            closeNotificationDrawer();
        }
    }

    public void openNotificationDrawer() {
        if (!isDestroyed()) {
            mDrawerLayout.openDrawer(GravityCompat.END);
            closeNavigationDrawer();
        }
    }

    public void closeNavigationDrawer() {
        if (!isDestroyed()) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    public void closeNotificationDrawer() {
        if (!isDestroyed()) {
            // Notifications are marked read only when the drawer was actually open at close time.
            if (notificationDrawerIsOpen()) {
                mDrawerLayout.closeDrawer(GravityCompat.END);
                if (mNotificationsFragment != null) {
                    mNotificationsFragment.markAllNotificationsRead();
                }
            }
        }
    }

    final void trackNotificationDrawerOpened() {
        Analytics.getInstance().trackModuleViewed("Notification center", false);
    }

    @Subscribe
    public void onNoEventSubscribers(final DeadEvent deadEvent) {
    }

    /**
     * Passed to Content perform for sign-out checks. It queries scan sessions whose state column
     * is not 3 and sets syncPending when any such row exists; an SQLException propagates to the
     * caller of run.
     */
    private static final class CheckSyncPending implements RunnableExt {
        private boolean syncPending;

        @Override
        public final void run() throws SQLException {
            final Content content = Content.getInstance();
            final ScansSessionDao scansSessionDao = (ScansSessionDao) content.getDao(ScansSession.class);
            final QueryBuilder<ScansSession, Long> query = scansSessionDao.queryBuilder();
            query.where().ne("state", 3);

            final List<ScansSession> pending = query.query();
            syncPending = pending != null && pending.size() > 0;
        }
    }

    private void setupToolbarAsked() {
        if (getToolbar() == null) {
            return;
        }
        final Toolbar toolbar = getToolbar();
        // Each call builds a new toggle and replaces the drawer listener; syncState then aligns
        // the indicator with the current drawer state.
        mDrawerToggle = new MainActivityDrawerToggle(this, this, mDrawerLayout, toolbar, R.string.drawer_menu_open, R.string.drawer_menu_close);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // setup toggle state
        mDrawerToggle.syncState();
    }

    private void applyShellParameters() {
        // mShellParameters is null when ShellParameters.create gave null; this is reported and
        // nothing is applied.
        if (mShellParameters == null) {
            CareDroidBugReport.reportException(new Exception("Cannot apply shell parameters"));
            return;
        }
        switch (mShellParameters.getAction()) {
            case CHANGE_STATUS_BAR_COLOR:
                if (mDrawerLayout != null) {
                    mDrawerLayout.setStatusBarBackground(new ColorDrawable(mShellParameters.getStatusBarColor()));
                }
                break;
            case CHANGE_NAVIGATION_MENU_VISIBILITY:
                // A visibility of 0 opens the menu and any other value closes it; the overflow
                // case below uses the same rule for show and hide.
                if (mShellParameters.getNavigationMenuVisibility() == 0) {
                    openNavigationDrawer();
                } else {
                    closeNavigationDrawer();
                }
                break;
            case CHANGE_OVERFLOW_MENU_VISIBILITY:
                if (mShellParameters.getOverflowMenuVisibility() == 0) {
                    if (getToolbar() != null) {
                        getToolbar().showOverflowMenu();
                    }
                } else {
                    if (getToolbar() != null) {
                        getToolbar().hideOverflowMenu();
                    }
                }
                break;
            default:
                break;
        }
    }

    final void clearIntentData() {
        final Intent intent = getIntent();
        // Records the timestamp before clearing the data; setIntent makes later getIntent calls
        // see the cleared intent, so recreation does not navigate again.
        if (intent.hasExtra(KEY_INTENT_TIMESTAMP)) {
            mConsumedIntentTimestamp = intent.getLongExtra(KEY_INTENT_TIMESTAMP, 0);
        }
        intent.setData(null);
        setIntent(intent);
    }
}
