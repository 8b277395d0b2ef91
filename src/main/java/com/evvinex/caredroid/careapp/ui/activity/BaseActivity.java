/*
 * Base screen for the app's activities: it applies the theme and orientation configured for the
 * navigation URI in the launching intent, inflates the subclass layout, binds optional views, and
 * hosts modules in a contextual sliding panel and in view and details fragments. Module action
 * URIs enter through onModuleActionAsked and are routed to inline fragments, a modal activity
 * started for result, scanners, a resource picker, a photo viewer or other activities, while
 * ci_uri actions are resolved off the main thread by ResolveCiUriTask. Pending request codes, the
 * picker builder, the pending scan URI and the awaiting-permission flag are written in
 * onSaveInstanceState and read back in onCreate, so permission answers and activity results still
 * line up after recreation. Registered LifeCycleListeners are told about each lifecycle step in
 * registration order.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.ApplicationController;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.ui.ScannerEvent;
import com.evvinex.caredroid.careapp.service.executor.exception.ForbiddenException;
import com.evvinex.caredroid.careapp.service.executor.exception.NotAcceptableException;
import com.evvinex.caredroid.careapp.service.executor.exception.UnauthorizedException;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.PermissionRationaleDialogFragment;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourcePicker;
import com.evvinex.caredroid.careapp.ui.debug.ViewServer;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleHostFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScannerParameters;
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScannerType;
import com.evvinex.caredroid.careapp.ui.view.SlidingUpPanelLayout;
import com.evvinex.caredroid.careapp.ui.view.SlidingUpPanelLayout.PanelState;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.evvinex.caredroid.careapp.utils.task.AuthenticatedAsyncTask;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.uservoice.uservoicesdk.UserVoice;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Subclasses supply the layout and toolbar through the abstract getters. The layout may leave out
 * any of the optional bound views, and the panel and pane features then do nothing.
 */
public abstract class BaseActivity extends AppCompatActivity
    implements SessionController.Callback, ModuleCallback
{
    // -----------------------------------------------------
    // Constant(s)
    // -----------------------------------------------------

    public static final String EXTRA_FROM = Authorities.extraName("from");
    /**
     * getUri reads this extra, and the URI it holds is the key used to look up the ModuleConfig
     * that decides theme and orientation.
     */
    public static final String EXTRA_NAVIGATION_URI = Authorities.extraName("uri");

    /**
     * Serves as the log tag and also namespaces the saved-state keys built through
     * Authorities.stateName below.
     */
    static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * onActivityResult compares the request code with this value to turn a card.io answer into a
     * ScannerEvent. launchCardIo does not record it in mPendingRequestCodes, so repeated card
     * scans are not held back.
     */
    private static final int CARD_IO_REQUEST_CODE = 10000;
    /**
     * The keys written in onSaveInstanceState are read back under the same names in onCreate;
     * changing one side alone would lose that state on recreation.
     */
    private static final String KEY_PENDING_RESULTS = Authorities.stateName(TAG, "pendingResults");
    private static final String KEY_PICKER_BUILDER = Authorities.stateName(TAG, "pickerBuilder");

    /**
     * onModuleEditEndAsked puts the module's result bundle under this extra, and onActivityResult
     * reads scanner results from it when a capture activity returns.
     */
    private static final String EXTRA_ACTIVITY_RESULT_BUNDLE = Authorities.extraName("resultBundle");
    /**
     * Under this key the URI of a scan action that is waiting for a permission answer survives
     * recreation.
     */
    private static final String KEY_PENDING_DETAILS_URI = Authorities.stateName(TAG, "pendingResultsUri");

    private static final String KEY_AWAITING_PERMISSION = Authorities.keyName(TAG, "awaitingPermission");
    /**
     * showAarpMigrationDialog looks a fragment up by this tag so that a dialog already held by the
     * fragment manager is not added a second time.
     */
    private static final String TAG_AARP_MIGRATION_DIALOG = Authorities.keyName(TAG, "aarpMigration");

    /** Flag telling whether dual pane mode is disabled. */
    private static final boolean DISABLE_DUAL_PANE = true;

    // -----------------------------------------------------
    // Member(s)
    // -----------------------------------------------------

    protected final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Contextual host, found or created in onPostCreate and shown inside the sliding panel.
     */
    protected ModuleHostFragment mContextualFragment;
    /**
     * View and details hosts are only assigned by attachHostFragments; showModule, loadInline,
     * unloadInline and onDetailsModuleShown use them directly, so a subclass must call
     * attachHostFragments before routing inline modules.
     */
    protected ModuleHostFragment mModuleHostViewFragment;
    protected ModuleHostFragment mModuleHostDetailsFragment;

    /**
     * Every bound view is nullable because ButterKnife leaves a field null when the layout lacks
     * that id; the contextual and pane-visibility methods check for null and then do nothing.
     */
    @Nullable
    @BindView(R.id.content_contextual_panel)
    SlidingUpPanelLayout mContextualPanel;

    @Nullable
    @BindView(R.id.content_contextual_anchor)
    ViewGroup mContextualContainer;

    @Nullable
    @BindView(R.id.content_root)
    ViewGroup mContentRoot;

    @Nullable
    @BindView(R.id.content_host_view)
    ViewGroup mContentView;

    @Nullable
    @BindView(R.id.content_divider)
    View mContentDivider;

    @Nullable
    @BindView(R.id.content_host_details)
    ViewGroup mContentDetails;
    /**
     * onResume runs checkPlayServices again only while this is true; checkPlayServices clears it
     * whenever Play Services is enabled on the platform.
     */
    boolean mNeedToCheckPlayServices;

    /**
     * Holds at most one dialog: showProgressDialog ignores calls while it is set, so the message
     * and cancel flag of a second call are dropped until hideProgressDialog clears it.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Kept free of duplicates by registerLifeCycleListener and walked in registration order for
     * each lifecycle callback.
     */
    private final ArrayList<LifeCycleListener> mListeners = new ArrayList<>();
    /**
     * Request codes of activities started for result that have not answered yet. launchIfPossible
     * refuses a launch whose code is already here, and onActivityResult and
     * onRequestPermissionsResult remove the code again.
     */
    private final Set<Integer> mPendingRequestCodes = new HashSet<>();
    /**
     * Fallback for isDestroyed on platforms older than API 17, set at the start of onDestroy.
     */
    private boolean mIsDestroyedCompat = false;
    /**
     * Last action mode started through startSupportActionMode; onBackPressed finishes it and drops
     * the reference.
     */
    private ActionMode mActionMode;
    /**
     * True between onPause and the next onResume.
     */
    private boolean mIsPaused;

    /**
     * Flag telling whether this activity got resumed from a SavedInstance.
     */
    private boolean mIsSavedInstance;

    /**
     * Scan action URI waiting for a permission answer. onRequestPermissionsResult reads its
     * request_code and permission_rationale_type parameters, and launchCapture resets it to
     * Uri.EMPTY once the capture activity is started.
     */
    Uri mPendingDetailsUri = Uri.EMPTY;
    /**
     * Created before super.onCreate, as the comment in onCreate requires.
     */
    private ResourcePicker mResourcePicker;
    /**
     * Picker request kept across the permission round trip with request code 10; the end of
     * onRequestPermissionsResult clears it unless that method returned early.
     */
    private ResourcePicker.Builder mResourcePickerBuilder;

    /** Flag telling whether we do need to wait for a permission to finish or not. */
    private boolean mAwaitingPermission;

    /**
     * Non-null while a ci_uri resolve is under way; onModuleActionAsked only starts a task while
     * this is null, so a ci_uri action arriving while it is set is dropped.
     */
    ResolveCiUriTask mResolveCiUriTask;

    /**
     * The rationale dialog currently shown; onDestroy dismisses it and clears the reference.
     */
    private PermissionRationaleDialogFragment mPermissionRationaleDialog;

    // -----------------------------------------------------
    // Activity Override(s)
    // -----------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Initializing proxy first, needed by super.onCreate() in some devices.
        mResourcePicker = ResourcePicker.getInstance(this, savedInstanceState);

        // super.onCreate runs after the picker is set up and before the theme and content, so
        // restored fragments attach to an activity that already has its picker.
        super.onCreate(savedInstanceState);
        // The theme has to be applied before setContentView inflates views, otherwise the views
        // would be styled with the manifest theme.
        onPreSetContentView();
        setContentView(this.getLayoutId());
        // Binding after setContentView lets ButterKnife find the views just inflated; ids missing
        // from the layout leave the nullable fields null.
        ButterKnife.bind(this);
        onPostSetContentView();
        // Registers for session invalidation; onDestroy removes the same callback.
        SessionController.getInstance().addCallback(this);

        // Only listeners registered before this point, for instance during subclass construction,
        // receive onActivityCreated; later ones first hear onActivityStarted.
        for (LifeCycleListener listener : mListeners)
        {
            listener.onActivityCreated(this);
        }

        // May show a blocking error dialog or finish the activity when Play Services is
        // unavailable.
        checkPlayServices();
        ViewServer.getInstance().addWindow(this);

        // On recreation the tracked request codes, picker builder, pending scan URI and permission
        // flag come back; on a fresh start the builder and flag are explicitly reset.
        if (savedInstanceState != null)
        {
            final ArrayList<Integer> pendingResults;
            pendingResults = savedInstanceState.getIntegerArrayList(KEY_PENDING_RESULTS);

            if (pendingResults != null)
            {
                // Adding into the set collapses any duplicate codes.
                mPendingRequestCodes.addAll(pendingResults);
            }
            mResourcePickerBuilder = savedInstanceState.getParcelable(KEY_PICKER_BUILDER);
            mPendingDetailsUri = savedInstanceState.getParcelable(KEY_PENDING_DETAILS_URI);
            mAwaitingPermission = savedInstanceState.getBoolean(KEY_AWAITING_PERMISSION);
        }
        else
        {
            mResourcePickerBuilder = null;
            mAwaitingPermission = false;
        }
    }

    /**
     * Called when content is about to be set to the activity.
     */
    protected void onPreSetContentView()
    {
        // Any failure here, such as a missing navigation URI or no ModuleConfig for it, where
        // config.getTheme() then throws, falls back to the default dynamic theme and skips
        // orientation setup.
        try
        {
            final Uri baseUri = getUri();
            final ModuleConfig config = ModulesProvider.getInstance().get(baseUri);

            // Override current theme.
            CareDroidTheme.getInstance().setOverrideTheme(config.getTheme());
            setTheme(config.getTheme().styleRes);

            // Setup orientation if needed.
            setupOrientation(baseUri);
        }
        catch (Exception e)
        {
            setTheme(R.style.Theme_CZ_Dynamic_Default);
        }
    }

    /**
     * Called when content has been set to the activity.
     */
    protected void onPostSetContentView()
    {
        // Override if necessary.
    }

    private void setupOrientation(Uri baseUri)
    {
        try
        {
            // -1 means the URI carries no orientation, and the activity keeps its default; any
            // parse failure below is ignored for the same result.
            final int orientation = ModuleUri.getOrientation(baseUri);
            if (orientation != -1)
            {
                setRequestedOrientation(orientation);
            }
        }
        catch (Exception e)
        {
            // Catch on purpose, no op.
        }
    }

    @Override
    public void setContentView(final int layoutResID)
    {
        // Inflating through the themed inflater applies the module theme to the layout; with a
        // null parent Android ignores the layout parameters declared on the root element.
        super.setContentView(CareDroidTheme.createThemedInflater(this).inflate(layoutResID, null));
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Wrapping the base context lets the Calligraphy library apply font attributes;
        // onCreateView below finishes that work for views the activity itself creates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs)
    {
        final View superView = super.onCreateView(parent, name, context, attrs);
        // Lets Calligraphy post-process views produced by the activity's own factory, so custom
        // fonts also reach them.
        return CalligraphyContextWrapper.onActivityCreateView(this, parent, superView, name, context, attrs);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);

        final SessionController sessionController = SessionController.getInstance();
        // The invalid-client dialog is shown only when the session is not marked unauthorized but
        // access is denied.
        if (!sessionController.isUnauthorized())
        {
            if (sessionController.isAccessDenied())
            {
                showInvalidClientDialog();
            }
        }

        // Runs after content is set, so the toolbar returned by the subclass exists and can be
        // coloured; a failed config lookup uses the default theme instead.
        try
        {
            final Uri baseUri = getUri();
            final ModuleConfig config = ModulesProvider.getInstance().get(baseUri);
            onSetupTheme(config.getTheme());
        }
        catch (Exception e)
        {
            onSetupTheme(CareDroidTheme.getInstance().getDefaultTheme());
        }

        // Binding contextual fragment
        final String contextualFragmentTag = ModuleHostFragment.TAG_PARENT_HOOK;
        final FragmentManager fragmentManager = getSupportFragmentManager();
        // Looking the fragment up by tag first reuses the one restored after recreation, so a
        // second contextual host is not added; a new one is created only when the layout has the
        // anchor container.
        mContextualFragment = (ModuleHostFragment) fragmentManager.findFragmentByTag(contextualFragmentTag);
        if (mContextualFragment == null && mContextualContainer != null)
        {
            mContextualFragment = ModuleHostFragment.newInstance();
            fragmentManager.beginTransaction()
                    .add(mContextualContainer.getId(), mContextualFragment, contextualFragmentTag)
                    .commit();
        }

        // Set in both cases so that a fragment found after recreation reports module actions to
        // this activity instance.
        if (mContextualFragment != null)
        {
            mContextualFragment.setCallback(this);
        }
    }

    /**
     * Default theming only colours the toolbar background with the theme's primary colour;
     * subclasses can extend it.
     */
    protected void onSetupTheme(CareDroidTheme.Theme theme)
    {
        final Toolbar toolbar = getToolbar();
        if (toolbar != null)
        {
            toolbar.setBackgroundColor(theme.primaryColor);
        }
    }

    /**
     * May return null, in which case onSetupTheme skips toolbar colouring.
     */
    public abstract Toolbar getToolbar();

    /**
     * Resource id inflated in onCreate through the themed setContentView.
     */
    protected abstract int getLayoutId();

    @Override
    public ActionMode startSupportActionMode(final ActionMode.Callback callback)
    {
        // The reference is kept so onBackPressed can finish an open action mode before any other
        // back handling.
        mActionMode = super.startSupportActionMode(callback);
        return mActionMode;
    }

    @Override
    protected void onStart()
    {
        // Analytics and the application controller hear about the start before super.onStart and
        // the listeners.
        Analytics.getInstance().onActivityStart();
        ApplicationController.getInstance().onActivityStarted(this);

        super.onStart();

        for (LifeCycleListener listener : mListeners)
        {
            listener.onActivityStarted(this);
        }

        // Bus registration in onStart with unregistration in onStop means events reach this
        // activity only while it is started.
        EventProvider.getBus().register(this);
    }

    @Override
    protected void onStop()
    {
        Analytics.getInstance().onActivityStop();
        ApplicationController.getInstance().onActivityStopped(this);

        super.onStop();

        for (LifeCycleListener listener : mListeners)
        {
            listener.onActivityStopped(this);
        }

        EventProvider.getBus().unregister(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        mIsSavedInstance = false;

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // True from here until onRestoreInstanceState or onResume clears it, so isSavedInstance
        // tells whether state was saved since the last resume.
        mIsSavedInstance = true;

        super.onSaveInstanceState(outState);

        for (LifeCycleListener listener : mListeners)
        {
            // Listeners write into the bundle before this class adds its own keys, so their keys
            // share the same bundle.
            listener.onActivitySavedInstance(outState);
        }
        // Copied into an ArrayList because Bundle stores integer lists only in that form.
        outState.putIntegerArrayList(KEY_PENDING_RESULTS, new ArrayList<>(mPendingRequestCodes));
        outState.putParcelable(KEY_PICKER_BUILDER, mResourcePickerBuilder);
        outState.putParcelable(KEY_PENDING_DETAILS_URI, mPendingDetailsUri);
        outState.putBoolean(KEY_AWAITING_PERMISSION, mAwaitingPermission);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Removing the code before dispatch lets a listener or the module-result path start the
        // same request again straight away.
        mPendingRequestCodes.remove(requestCode); // <-- stop tracking.

        ViewUtils.hideKeyboardDelayed(this);

        for (LifeCycleListener listener : mListeners)
        {
            listener.onActivityResult(requestCode, resultCode, data);
        }

        // A card.io scan posts the card; a cancel posts a null card so subscribers waiting on a
        // scan can stop. A result with neither extra nor cancel code posts nothing.
        if (requestCode == CARD_IO_REQUEST_CODE)
        {
            if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT))
            {
                EventProvider.getBus().post(ScannerEvent.creditCard(
                    (CreditCard) data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT)));
            }
            else if (resultCode == CardIOActivity.RESULT_ENTRY_CANCELED || resultCode == RESULT_CANCELED)
            {
                EventProvider.getBus().post(ScannerEvent.creditCard(null));
            }
        }

        // A modal module answered: its data URI, or Uri.EMPTY, is handed to onModuleResultAsked.
        if (requestCode == ModalActivity.MODULE_REQUEST_ID)
        {
            callModuleResultAsked(data);
        }

        // For a capture, scanner results are posted on the bus first and the module result is
        // asked afterwards, so subscribers see the scan before the follow-up navigation.
        if (requestCode == CaptureActivity.CAPTURE_REQUEST_ID)
        {
            // Post scanned results if any.
            if (data != null && data.hasExtra(EXTRA_ACTIVITY_RESULT_BUNDLE))
            {
                final Bundle bundle = data.getBundleExtra(EXTRA_ACTIVITY_RESULT_BUNDLE);
                if (bundle.containsKey(CaptureActivity.EXTRA_SCANNER_RESULTS))
                {
                    final ScannerEvent.ScannerResults scanResults = bundle.getParcelable(CaptureActivity.EXTRA_SCANNER_RESULTS);
                    EventProvider.getBus().post(ScannerEvent.create(scanResults));
                }
            }
            callModuleResultAsked(data);
        }
    }

    /**
     * Normalises a missing intent or data URI to Uri.EMPTY, the single value onModuleResultAsked
     * tests for.
     */
    private void callModuleResultAsked(Intent data)
    {
        final Uri uri;

        if (data != null && data.getData() != null)
        {
            uri = data.getData();
        }
        else
        {
            uri = Uri.EMPTY;
        }

        onModuleResultAsked(uri);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Clears the global theme override so another activity coming forward does not inherit
        // this one's theme.
        CareDroidTheme.getInstance().setOverrideTheme((CareDroidTheme.Theme) null);

        mIsPaused = true;
    }

    @Override
    public void onResume()
    {
        mIsPaused = false;
        mIsSavedInstance = false;

        super.onResume();
        // Unlike onPreSetContentView, a missing config here simply leaves the override unset.
        final ModuleConfig config = ModulesProvider.getInstance().get(getUri());
        if (config != null)
        {
            CareDroidTheme.getInstance().setOverrideTheme(config.getTheme());
        }

        ViewServer.getInstance().setFocusedWindow(this);
        if (mNeedToCheckPlayServices)
        {
            checkPlayServices();
        }

        // Show dialog indicating user to go through migration.
        showAarpMigrationDialog();
    }

    /**
     * Shown only when the application controller asks for the migration prompt. The fragment class
     * is loaded by name through reflection; any failure, such as the class being absent or not a
     * DialogFragment, is printed and the prompt skipped.
     */
    private void showAarpMigrationDialog()
    {
        if (ApplicationController.getInstance().isMigrationShowPrompt())
        {
            final FragmentManager fm = getSupportFragmentManager();
            final FragmentTransaction ft = fm.beginTransaction();
            DialogFragment fragment = (DialogFragment) fm.findFragmentByTag(TAG_AARP_MIGRATION_DIALOG);

            if (fragment == null)
            {
                try
                {
                    final Class<?> clazz = Class.forName("com.evvinex.caredroid.careapp.ui.modules.migration.AarpMigrationDialogFragment");
                    final Object object = clazz.newInstance();

                    fragment = (DialogFragment) object;
                    fragment.show(ft, TAG_AARP_MIGRATION_DIALOG);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        // Mark as destroyed before calling super.
        mIsDestroyedCompat = true;

        super.onDestroy();

        for (LifeCycleListener listener : mListeners)
        {
            listener.onActivityDestroyed(this);
        }

        ViewServer.getInstance().removeWindow(this);
        SessionController.getInstance().removeCallback(this);

        // Flushing analytics.
        Analytics.getInstance().flush();

        // Dismissing the rationale dialog also detaches its callback, so it cannot call into the
        // destroyed activity.
        dismissPermissionDialog();
    }

    public boolean isPaused()
    {
        return mIsPaused;
    }

    public boolean isSavedInstance()
    {
        return mIsSavedInstance;
    }

    // -----------------------------------------------------
    // Module Action
    // -----------------------------------------------------

    @Override
    public void onModuleActionAsked(Uri contentUri)
    {
        // A showNotification parameter triggers the analytics notification even when the URI has
        // no actions.
        final List<String> actions = ModuleUri.getActions(contentUri);
        final List<String> parameters = ModuleUri.getActionParameters(contentUri);

        // Triggering analytics notification when asked.
        if (parameters != null && parameters.contains("showNotification"))
        {
            Analytics.getInstance().showNotification(this);
        }

        if (actions == null || actions.isEmpty())
        {
            return;
        }

        // A view request closes an expanded or anchored contextual panel first, so the new module
        // is not left underneath it.
        if (actions.contains("view")
                && mContextualPanel != null
                && (mContextualPanel.getPanelState() == PanelState.EXPANDED
                || mContextualPanel.getPanelState() == PanelState.ANCHORED))
        {
            onContextualModuleCloseActionAsked();
        }

        // Routing order: an unload parameter wins over everything and empties only the details
        // host; otherwise a ci_uri action is resolved asynchronously; everything else goes to
        // onModuleActionAskedInternal.
        if (parameters != null && parameters.contains("unload"))
        {
            unloadInline(mModuleHostDetailsFragment);
        }
        else if (actions.contains("ci_uri"))
        {
            final Uri ciUri = ModuleResolver.getCiUri(contentUri);
            final ModuleResolver resolver = ModulesProvider.getInstance().getResolver(ciUri);

            if (resolver == null)
            {
                // Without a resolver the action is reported and dropped; nothing is shown to the
                // user.
                CareDroidBugReport.reportWithException(TAG, "No resolver for ci-uri: " + ciUri, new Exception());
            }
            else
            {
                // Triggering ci-uri check in an asynchronous task to avoid blocking UI.
                if (mResolveCiUriTask == null)
                {
                    // The task receives the full action URI and a callback tied to this activity
                    // and the extracted ci-uri; the resolver itself is passed as the task
                    // argument.
                    mResolveCiUriTask = new ResolveCiUriTask(this, contentUri, new BaseActivityResolveCiUriCallback(this, resolver, ciUri));

                    mResolveCiUriTask.executeParallel(resolver);
                }
            }
        }
        else
        {
            onModuleActionAskedInternal(contentUri);
        }
    }

    protected void onModuleActionAskedInternal(Uri contentUri)
    {
        // Parameters are not null-checked here, so a URI reaching this method must carry action
        // parameters; the contextual_open and contextual_close parameters take precedence over
        // every action.
        final List<String> actions = ModuleUri.getActions(contentUri);
        final List<String> parameters = ModuleUri.getActionParameters(contentUri);
        final Uri moduleResultUri = ModuleUri.getModuleResultUri(contentUri);
        final Bundle bundle = ModuleUri.getBundleArgument(contentUri);

        if (actions == null || actions.isEmpty())
        {
            return;
        }

        if (parameters.contains("contextual_open"))
        {
            onContextualModuleOpenActionAsked(contentUri);
        }
        else if (parameters.contains("contextual_close"))
        {
            onContextualModuleCloseActionAsked();
        }
        else
        {
            // The view and viewer checks are independent ifs, while the branches from add/edit
            // down form one else-if chain; a URI with both view and add runs the view branch and
            // then the add branch.
            if (actions.contains("view"))
            {
                final String entity = ModuleUri.getEntityName(contentUri);
                // The settings entity is handed to the onMenuSettingsAsked hook instead of being
                // loaded as a module.
                if (entity != null && entity.equals("settings"))
                {
                    onMenuSettingsAsked();
                }
                else
                {
                    showModule(contentUri);
                }
            }

            if (actions.contains("viewer"))
            {
                // A viewer with the finish parameter ends the activity instead of showing
                // anything.
                if (parameters.contains("finish"))
                {
                    onModuleEndAsked();
                }
                else
                {
                    showModule(contentUri);
                }
            }

            if (actions.contains("add") || actions.contains("edit"))
            {
                // Cancel, sync and error all end the edit and return the result URI to the caller;
                // error additionally shows the offline sync toast.
                if (parameters.contains("cancel")
                        || parameters.contains("sync")
                        || parameters.contains("error"))
                {
                    if (parameters.contains("error"))
                    {
                        CareDroidToast.showText(this,
                            getString(R.string.message_offline_item_sync_error),
                            CareDroidToast.Style.INFO);
                    }
                    onModuleEditEndAsked(moduleResultUri, bundle);
                }
                else
                {
                    showModule(contentUri);
                }
            }
            else if (actions.contains("scan"))
            {
                // The first action parameter encodes the scanner settings. A credit-card scan goes
                // straight to card.io with no permission step, while any other scanner goes
                // through the camera-style permission flow.
                final ScannerParameters scannerParameters = ScannerParameters.fromActionParameters(parameters.get(0));
                if (scannerParameters.mScannerType == ScannerType.CREDIT_CARD_SCAN)
                {
                    launchCardIo();
                }
                else
                {
                    launchActionWithPermissionCheck(contentUri);
                }
            }
            else if (actions.contains("photoView"))
            {
                // The first action parameter is parsed into the photo viewer's settings and the
                // activity is started without waiting for a result.
                final PhotoViewActivity.Parameters photoViewParameters = PhotoViewActivity.Parameters.fromActionParameters(parameters.get(0));
                startActivity(PhotoViewActivity.createOpenPhotoViewIntent(this, contentUri, photoViewParameters));
            }
            else if (actions.contains("resource_picker"))
            {
                // The builder is stored in a field so it survives the permission round trip.
                // Request code 10 is the value onRequestPermissionsResult matches for the picker;
                // below Marshmallow the picker starts even if a check reported a permission
                // missing.
                mResourcePickerBuilder = ResourcePicker.Builder.fromActionParameters(parameters.get(0));
                final String[] requestedPermissions = mResourcePickerBuilder.getPermissionsFromType();
                final List<String> permissions = new ArrayList<>();
                boolean requestPermission = false;
                int permissionCheck;

                for (String permission : requestedPermissions)
                {
                    permissionCheck = ContextCompat.checkSelfPermission(this, permission);
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED)
                    {
                        requestPermission = true;
                        permissions.add(permission);
                    }
                }

                if (PlatformUtils.hasMarshmallow() && requestPermission)
                {
                    ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), 10);
                }
                else
                {
                    mResourcePicker.start(mResourcePickerBuilder);
                }
            }
            else if (actions.contains("userVoice"))
            {
                UserVoice.launchUserVoice(this);
            }
            else if (actions.contains("startActivity"))
            {
                // The intent is carried as a parcelable argument in the URI; a URI without one
                // starts nothing.
                final Intent intent = ModuleUri.getParcelableArguments(contentUri, "intent");
                if (intent != null)
                {
                    startActivity(intent);
                }
            }
        }
    }

    // -----------------------------------------------------
    // Permission(s) Action
    // -----------------------------------------------------

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Permission check is now over.
        mAwaitingPermission = false;

        // First branch handles the scan flow: the result is matched against the request_code
        // parameter of the pending scan URI; a non-numeric value would make Integer.valueOf throw.
        final String requestCodeStr = ModuleUri.getParameter(mPendingDetailsUri, "request_code");
        if (requestCodeStr != null && requestCode == Integer.valueOf(requestCodeStr))
        {
            final boolean isPermissionGranted = (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
            // The rationale state is taken for the camera permission.
            final boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
            final String permissionRationaleType = ModuleUri.getParameter(mPendingDetailsUri, "permission_rationale_type");
            // 0 means no rationale message was configured in the URI.
            final int rationaleId = TextUtils.isEmpty(permissionRationaleType) ? 0 : Integer.valueOf(permissionRationaleType);
            // Denied with no rationale to show is treated as the user having chosen not to be
            // asked again.
            final boolean dontAskAgain = !isPermissionGranted && !shouldShowRationale;

            if (isPermissionGranted)
            {
                // Once granted, only the capture request code is understood; any other scan
                // request code throws.
                if (requestCode == CaptureActivity.CAPTURE_REQUEST_ID)
                {
                    launchCapture(mPendingDetailsUri);
                }
                else
                {
                    throw new IllegalStateException("Unable to understand permission requestCode.");
                }
                return;
            }

            // Example: denied with rationale available shows the dialog with dontAskAgain false;
            // denied without rationale and id 0 shows nothing and falls through to the picker
            // check below.
            if (shouldShowRationale || (dontAskAgain && rationaleId != 0))
            {
                showPermissionRationaleDialog(rationaleId, dontAskAgain);
                return;
            }
        }

        // Picker branch: only the first grant result is inspected, starting the picker when
        // granted or showing a denial toast otherwise.
        if (mResourcePickerBuilder != null && requestCode == 10
                && grantResults != null && grantResults.length > 0)
        {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                mResourcePicker.start(mResourcePickerBuilder);
            }
            else if (PackageManager.PERMISSION_DENIED == grantResults[0])
            {
                CareDroidToast.showTextResource(this, R.string.permission_denied,
                    CareDroidToast.Style.ALERT);
            }
        }
        // Reached unless the scan branch returned above; the builder and the tracked code are
        // dropped either way.
        mResourcePickerBuilder = null;
        mPendingRequestCodes.remove(requestCode);
    }

    /**
     * The second argument is the dontAskAgain value, which the dialog receives together with the
     * message resource.
     */
    private void showPermissionRationaleDialog(final int messageResId, final boolean isShouldRationale)
    {
        mPermissionRationaleDialog = PermissionRationaleDialogFragment.newInstance(messageResId, isShouldRationale);
        mPermissionRationaleDialog.setCallback(mPermissionRationaleListener);
        mPermissionRationaleDialog.show(getSupportFragmentManager());
    }

    /**
     * Callback is cleared as well as dismissing, so a late dialog event cannot reach this
     * activity.
     */
    private void dismissPermissionDialog()
    {
        if (mPermissionRationaleDialog != null)
        {
            mPermissionRationaleDialog.dismiss();
            mPermissionRationaleDialog.setCallback(null);
            mPermissionRationaleDialog = null;
        }
    }

    /**
     * Created once with the activity and attached to each rationale dialog that is shown.
     */
    private PermissionRationaleDialogFragment.Listener mPermissionRationaleListener = new BaseActivityPermissionRationaleListener(this);

    // -----------------------------------------------------
    // Module Call back
    // -----------------------------------------------------

    protected void onContextualModuleOpenActionAsked(final Uri contentUri)
    {
        // Loads the module into the contextual host, gives the panel that module's scrollable
        // container and expands it fully; without panel or host nothing happens.
        if (mContextualPanel != null && mContextualFragment != null)
        {
            mContextualFragment.load(contentUri);
            mContextualPanel.setScrollableContainer(mContextualFragment.getModuleScrollableContainer());
            mContextualPanel.setAnchorPoint(0);
            mContextualPanel.setPanelState(PanelState.EXPANDED);
        }
    }

    protected void onContextualModuleCloseActionAsked()
    {
        if (mContextualPanel != null && mContextualFragment != null)
        {
            // The slide listener is installed before collapsing so it observes this collapse; the
            // scroll container is cleared so the panel no longer tracks the closed module.
            mContextualPanel.setPanelSlideListener(new BaseActivityContextualPanelSlideListener(this));
            mContextualPanel.setPanelState(PanelState.COLLAPSED);
            mContextualPanel.setScrollableContainer(null);
            mContextualPanel.setAnchorPoint(0);
        }
    }

    /**
     * Call-back whenever a data editing has ended. It can be either when saving or when canceling.
     *
     * @param moduleResultUri Uri describing item having been edited.
     */
    protected void onModuleEditEndAsked(final Uri moduleResultUri, Bundle bundle)
    {
        // The result is RESULT_OK even for a cancel, carrying the result URI as data; the bundle
        // is attached unless it is null or the shared Bundle.EMPTY instance.
        final Intent intent = new Intent().setData(moduleResultUri);
        if (bundle != null && bundle != Bundle.EMPTY)
        {
            intent.putExtra(EXTRA_ACTIVITY_RESULT_BUNDLE, bundle);
        }
        setResult(Activity.RESULT_OK, intent);
        onModuleEndAsked();
    }

    protected void onModuleEndAsked()
    {
        // Finishing is the default end of a module; subclasses may override to stay open.
        finish();
    }

    @Override
    public void onBackPressed()
    {
        // Back handling order: end any action mode, then offer the event to the contextual,
        // details and view hosts in turn; the first that returns true consumes it, and only if
        // none does is onInterceptBackPress asked before the default behaviour.
        if (mActionMode != null)
        {
            mActionMode.finish();
            mActionMode = null;
        }

        boolean handled = false;

        if (mContextualFragment != null)
        {
            handled = mContextualFragment.onBackButtonPressed();
        }

        if (!handled && mModuleHostDetailsFragment != null)
        {
            handled = mModuleHostDetailsFragment.onBackButtonPressed();
        }

        if (!handled && mModuleHostViewFragment != null)
        {
            handled = mModuleHostViewFragment.onBackButtonPressed();
        }

        if (!handled)
        {
            if (!onInterceptBackPress())
            {
                super.onBackPressed();
            }
        }
    }

    /**
     * If true, the default back press handling is skipped once no hosted fragment consumed the event.
     */
    protected boolean onInterceptBackPress()
    {
        return false;
    }

    /**
     * Requires attachHostFragments to have run; compares with equals against the details host's
     * current URI.
     */
    public boolean isLoadedInDetails(final Uri contextualUri)
    {
        return mModuleHostDetailsFragment != null
                && mModuleHostDetailsFragment.getUri().equals(contextualUri);
    }

    /**
     * Single pane by default; this value decides whether viewer modules open modally and how
     * defaultAction modules are gated in showModule.
     */
    public boolean isDualPane()
    {
        // Default behavior is that there is a single pane screen.
        return false;
    }

    /**
     * Example: the first modal showModule adds MODULE_REQUEST_ID and returns true; a second one
     * before the result arrives finds it and returns false, so no second ModalActivity is started.
     */
    private boolean launchIfPossible(int requestCode)
    {
        final boolean hasPending = mPendingRequestCodes.contains(requestCode);

        // Keep track of this pending result.
        if (!hasPending)
        {
            mPendingRequestCodes.add(requestCode);
        }

        // Give back whether launch is possible
        return !hasPending;
    }

    protected void showModule(Uri contentUri)
    {
        final List<String> actions = ModuleUri.getActions(contentUri);
        final List<String> parameters = ModuleUri.getActionParameters(contentUri);

        // The decision comes from onModuleShownShouldBeModal so subclasses can override it; in
        // single pane a viewer action is always made modal.
        final boolean modal = onModuleShownShouldBeModal(contentUri, ModuleUri.isModal(contentUri), ModuleUri.isInline(contentUri));
        final boolean doDefaultAction = parameters.contains("defaultAction");

        if (doDefaultAction)
        {
            // A defaultAction module replaces the details host only when the current details URI
            // also carries defaultAction, unless in dual pane with an empty details host;
            // otherwise the request is ignored.
            final Uri inline = mModuleHostDetailsFragment.getUri();
            final List<String> currentParameters = ModuleUri.getActionParameters(inline);

            if (!isDualPane() || inline != Uri.EMPTY)
            {
                if (!currentParameters.contains("defaultAction"))
                {
                    return;
                }
            }
        }

        // View mode targets the details host; any other inline module goes to the view host, and a
        // successful load there also empties the details host.
        final boolean viewMode = doDefaultAction || actions.contains("viewer");

        if (!modal)
        {
            if (viewMode)
            {
                if (loadInline(contentUri, mModuleHostDetailsFragment))
                {
                    onDetailsModuleShown(contentUri);
                }
            }
            else
            {
                if (loadInline(contentUri, mModuleHostViewFragment))
                {
                    unloadInline(mModuleHostDetailsFragment);
                    onViewModuleShown(contentUri, false);
                }
            }
        }
        else
        {
            // Modal modules run in ModalActivity for result, at most one at a time, with an
            // optional activity_options bundle taken from the URI.
            final int requestCode = ModalActivity.MODULE_REQUEST_ID;
            if (launchIfPossible(requestCode))
            {
                final Intent intent = ModalActivity.createIntent(this, contentUri);
                final Bundle activityOptions = ModuleUri.getBundleArgument(contentUri, "activity_options");

                if (activityOptions != null)
                {
                    startActivityForResult(intent, requestCode, activityOptions);
                }
                else
                {
                    startActivityForResult(intent, requestCode);
                }

                onViewModuleShown(contentUri, true);
            }
        }
    }

    /**
     * Basically @see {@link ModuleHostFragment#load(Uri)} plus some layout adjustment.
     */
    protected boolean loadInline(Uri contentUri, ModuleHostFragment moduleHostFragment)
    {
        // Pane visibility is synced after every load attempt, whether or not the load succeeded.
        final boolean loaded = moduleHostFragment.load(contentUri);

        syncModuleHostVisibility();

        return loaded;
    }

    protected boolean unloadInline(ModuleHostFragment moduleHostFragment)
    {
        final boolean unloaded = moduleHostFragment.unload();

        syncModuleHostVisibility();

        return unloaded;
    }

    public void syncModuleHostVisibility()
    {
        // Does nothing unless both hosts and all three container views exist, which is the case
        // only after attachHostFragments with a two-pane layout.
        if (mModuleHostViewFragment == null || mModuleHostDetailsFragment == null
                || mContentView == null || mContentDetails == null
                || mContentDivider == null)
        {
            return;
        }

        // A pane is hidden when its host holds the shared Uri.EMPTY instance. Example: view loaded
        // and details empty gives view visible, details gone and divider gone.
        mContentView.setVisibility(mModuleHostViewFragment.getUri() == Uri.EMPTY ? View.GONE : View.VISIBLE);
        mContentDetails.setVisibility(mModuleHostDetailsFragment.getUri() == Uri.EMPTY ? View.GONE : View.VISIBLE);

        if (mContentView.getVisibility() == View.VISIBLE && mContentDetails.getVisibility() == View.VISIBLE)
        {
            mContentDivider.setVisibility(View.VISIBLE);
        }
        else
        {
            mContentDivider.setVisibility(View.GONE);
        }
    }

    protected boolean onModuleShownShouldBeModal(Uri contentUri, boolean matchModal, boolean matchInline)
    {
        final List<String> actions = ModuleUri.getActions(contentUri);
        // Starts from the modal flag carried by the URI; a non-modal viewer becomes modal when the
        // screen is single pane.
        boolean result = matchModal;

        if (!result)
        {
            if (actions.contains("viewer"))
            {
                if (!isDualPane())
                {
                    result = true;
                }
            }
        }
        return result;
    }

    protected void onViewModuleShown(Uri contentUri, boolean modal)
    {
        // Override if needed
    }

    protected void onDetailsModuleShown(Uri contentUri)
    {
        // Details are shown without up navigation.
        final Toolbar toolbar = mModuleHostDetailsFragment.getToolbar();

        if (toolbar != null)
        {
            toolbar.setNavigationIcon(null);
        }
    }

    private void launchCapture(Uri contentUri)
    {
        final int requestCode = CaptureActivity.CAPTURE_REQUEST_ID;
        // Guarded by the pending-code check; the pending scan URI is cleared only when the capture
        // activity really starts.
        if (launchIfPossible(requestCode))
        {
            final List<String> parameters = ModuleUri.getActionParameters(contentUri);
            // The first action parameter encodes the scanner settings, as in the scan branch of
            // onModuleActionAskedInternal.
            final ScannerParameters scannerParameters = ScannerParameters.fromActionParameters(parameters.get(0));

            final Intent intent = ScannerUtils.createCaptureIntent(this, contentUri, scannerParameters);
            startActivityForResult(intent, requestCode);

            mPendingDetailsUri = Uri.EMPTY;
        }
    }

    final void launchActionWithPermissionCheck(final Uri contentUri)
    {
        // Stored before requesting so onRequestPermissionsResult can read this URI's parameters; a
        // missing request_code makes Integer.valueOf throw.
        mPendingDetailsUri = contentUri;
        final int requestCodeInt = Integer.valueOf(ModuleUri.getParameter(contentUri, "request_code"));
        final String permission = ModuleUri.getParameter(contentUri, "request_permission");

        if (TextUtils.isEmpty(permission))
        {
            throw new IllegalStateException("You must specify a permission to be checked.");
        }

        final int permissionCheck = ContextCompat.checkSelfPermission(this, permission);
        boolean requestPermission = false;

        // The runtime request is made only on Marshmallow and later; older platforms go straight
        // to launching.
        if (PlatformUtils.hasMarshmallow() && permissionCheck != PackageManager.PERMISSION_GRANTED)
        {
            requestPermission = true;
        }

        if (requestPermission)
        {
            // While an earlier request is still unanswered, further calls are ignored, so only one
            // permission dialog is open at a time.
            if (!mAwaitingPermission)
            {
                mAwaitingPermission = true;
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCodeInt);
            }
        }
        else
        {
            // Without a request, only the capture request code leads to a launch; other codes do
            // nothing.
            if (requestCodeInt == CaptureActivity.CAPTURE_REQUEST_ID)
            {
                launchCapture(contentUri);
            }
        }
    }

    private void launchCardIo()
    {
        final Intent intent = ScannerUtils.createCaptureCreditCardIntent(this);
        startActivityForResult(intent, CARD_IO_REQUEST_CODE);
    }

    @Override
    public boolean isDestroyed()
    {
        // API 17 and later use the framework flag; older platforms rely on the flag set in
        // onDestroy.
        return PlatformUtils.hasJellyBeanMR1() ? super.isDestroyed() : mIsDestroyedCompat;
    }

    // -----------------------------------------------------
    // Method(s)
    // -----------------------------------------------------

    public void registerLifeCycleListener(LifeCycleListener listener)
    {
        // Duplicates are detected with equals, so registering the same listener twice notifies it
        // once.
        if (!mListeners.contains(listener))
        {
            mListeners.add(listener);
        }
    }

    public void unregisterLifeCycleListener(LifeCycleListener listener)
    {
        mListeners.remove(listener);
    }

    public void showProgressDialog(boolean isCancelable, String message)
    {
        if (mProgressDialog == null)
        {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(message);
            mProgressDialog.setCancelable(isCancelable);
            mProgressDialog.show();
        }
    }

    public void hideProgressDialog()
    {
        // Skipped once the activity is destroyed; the dialog reference is then kept.
        if (!isDestroyed())
        {
            if (mProgressDialog != null)
            {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }
    }

    protected void showInvalidClientDialog()
    {
        // Not cancelable, so the positive button is the only way to leave this dialog.
        new AlertDialog.Builder(this)
            .setCancelable(false)
            .setTitle(R.string.client_invalid_confirmation_title)
            .setMessage(R.string.client_invalid_confirmation_message)
            .setPositiveButton(R.string.client_invalid_confirmation_ok_button
                , new BaseActivityOpenMarketClickListener(this))
            .show();
    }

    protected void showPasswordChangedDataLossDialog()
    {
        new AlertDialog.Builder(this)
            .setTitle(R.string.client_password_changed_confirmation_title)
            .setMessage(R.string.client_password_changed_confirmation_message)
            .setPositiveButton(R.string.client_password_changed_confirmation_ok_button
                , new BaseActivityPasswordChangedOkClickListener(this))
            .setNegativeButton(R.string.client_password_changed_confirmation_cancel_button
                , new BaseActivityPasswordChangedCancelClickListener(this))
            .show();
    }

    // -----------------------------------------------------
    // Override(s)
    // -----------------------------------------------------

    @Override
    public void onSessionInvalidated(CareDroidException exception)
    {
        // Not-acceptable and forbidden responses show the invalid-client dialog; an unauthorized
        // response forces logout only when a session exists; any other exception is ignored.
        if (exception instanceof NotAcceptableException || exception instanceof ForbiddenException)
        {
            showInvalidClientDialog();
        }
        else if (exception instanceof UnauthorizedException)
        {
            if (SessionController.getInstance().hasSession())
            {
                // User has changed its password, logout must be forced.
                CareDroidBugReport.reportWithException(TAG, "User changed its password.", exception);
                SessionController.getInstance().startUnauthentication();
            }
        }
    }

    @Override
    public void onSessionFatalFailure(CareDroidException exception)
    {
    }

    // -----------------------------------------------------
    // Methods
    // -----------------------------------------------------

    private boolean checkPlayServices()
    {
        boolean disabledGps = false;
        // Does nothing and returns false when the platform has Play Services disabled. Otherwise
        // the recheck flag is cleared; success returns true, a user-recoverable error shows a
        // non-cancelable dialog with a dismiss listener, and an unrecoverable one logs and
        // finishes the activity.
        if (PlatformUtils.isGooglePlayServicesEnabled())
        {
            mNeedToCheckPlayServices = false;
            final int isAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.getApplicationContext());
            if (isAvailable == ConnectionResult.SUCCESS)
            {
                disabledGps = true;
            }
            else
            {
                disabledGps = false;
                Log.d(TAG, "isGooglePlayServicesAvailable = " + isAvailable);
                if (GooglePlayServicesUtil.isUserRecoverableError(isAvailable))
                {
                    final Dialog dialog = GooglePlayServicesUtil.getErrorDialog(isAvailable, this, 0);
                    dialog.setCancelable(false);
                    dialog.setOnDismissListener(new BaseActivityPlayServicesDialogDismissListener(this));
                    dialog.show();
                }
                else
                {
                    Log.e(TAG, "Unrecoverable error checking Google Play Services.");
                    finish();
                }
            }
        }
        return disabledGps;
    }

    protected void attachHostFragments()
    {
        // Must run after setContentView because it targets the host containers by id. Existing
        // fragments are reused by their .view and .details tags, new ones are added in a single
        // transaction, and callbacks are set on both before visibility is synced.
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();

        final String viewTag = ModuleHostFragment.TAG + ".view";
        mModuleHostViewFragment = (ModuleHostFragment) fragmentManager.findFragmentByTag(viewTag);
        if (mModuleHostViewFragment == null)
        {
            mModuleHostViewFragment = ModuleHostFragment.newInstance();
            transaction.replace(R.id.content_host_view, mModuleHostViewFragment, viewTag);
        }
        mModuleHostViewFragment.setCallback(this);

        final String detailsTag = ModuleHostFragment.TAG + ".details";
        mModuleHostDetailsFragment = (ModuleHostFragment) fragmentManager.findFragmentByTag(detailsTag);
        if (mModuleHostDetailsFragment == null)
        {
            mModuleHostDetailsFragment = ModuleHostFragment.newInstance();
            transaction.replace(R.id.content_host_details, mModuleHostDetailsFragment, detailsTag);
        }

        transaction.commit();
        mModuleHostDetailsFragment.setCallback(this);

        syncModuleHostVisibility();
    }

    protected Uri getUri()
    {
        // Without an intent this returns Uri.EMPTY; with an intent lacking the extra,
        // getParcelableExtra returns null instead.
        Uri result = Uri.EMPTY;
        if (getIntent() != null)
        {
            result = getIntent().getParcelableExtra(EXTRA_NAVIGATION_URI);
        }
        return result;
    }

    protected void onModuleResultAsked(Uri contentUri)
    {
        if (!contentUri.equals(Uri.EMPTY))
        {
            // Posting to the main-thread handler defers handling until the current callback, such
            // as onActivityResult, has returned; an empty URI is ignored.
            mHandler.post(new BaseActivityModuleResultRunnable(this, contentUri));
        }
    }

    /**
     * Hook for the settings entity of a view action; does nothing by default.
     */
    protected void onMenuSettingsAsked()
    {
        // Empty.
    }

    /**
     * Each method fires after the matching step of this activity; onActivitySavedInstance gets the
     * bundle before this class writes its own keys, and onActivityResult runs before the built-in
     * result handling.
     */
    @SuppressWarnings("UnusedParameters")
    public interface LifeCycleListener
    {
        void onActivityCreated(BaseActivity activity);

        void onActivityStarted(BaseActivity activity);

        void onActivityStopped(BaseActivity activity);

        void onActivityDestroyed(BaseActivity activity);

        void onActivitySavedInstance(Bundle bundle);

        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * No-op implementation so a listener overrides only the callbacks it needs.
     */
    public static class LifeCycleAdapter implements LifeCycleListener
    {
        @Override
        public void onActivityCreated(final BaseActivity activity)
        {
            // Do nothing.
        }

        @Override
        public void onActivityStarted(final BaseActivity activity)
        {
            // Do nothing.
        }

        @Override
        public void onActivityStopped(final BaseActivity activity)
        {
            // Do nothing.
        }

        @Override
        public void onActivityDestroyed(final BaseActivity activity)
        {
            // Do nothing.
        }

        @Override
        public void onActivitySavedInstance(final Bundle bundle)
        {
            // Do nothing.
        }

        @Override
        public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
        {
            // Do nothing.
        }
    }

    /**
     * Task used to resolve ci-uri routing for non UI-main thread use. Results deferred to callback.
     */
    public static class ResolveCiUriTask extends AuthenticatedAsyncTask<BaseActivity, ModuleResolver, Void, Uri>
    {
        /**
         * Flag used to indicate that we are going to skip ci-uri resolve process, as decided by the callback before
         * execution.
         */
        private boolean mSkipResolveCiUri;
        /**
         * Handed back unchanged to each callback method; onModuleActionAsked passes the activity
         * itself here.
         */
        private final Context mAppContext;
        /**
         * The full action URI, which the resolver turns into the content URI to show.
         */
        public final Uri mUri;
        private final Callback mCallback;
        /**
         * Written on the background thread and read in onSuccess, so resolver failures are
         * delivered through onError rather than propagating.
         */
        private Exception mException;

        public ResolveCiUriTask(Context appContext, Uri uri, Callback callback)
        {
            mAppContext = appContext;
            mUri = uri;
            mCallback = callback;
        }

        @Override
        protected Uri run(ModuleResolver... resolver)
        {
            // Only the first resolver argument is used; when the callback asked to skip, the
            // result stays Uri.EMPTY.
            ModuleResolver resolverInstance = resolver[0];
            Uri contentUri = Uri.EMPTY;

            try
            {
                if (!mSkipResolveCiUri)
                {

                    contentUri = resolverInstance.resolveCiUri(mUri);
                }
            }
            catch (Exception exception)
            {
                mException = exception;
            }
            return contentUri;
        }

        @Override
        protected void onPreExecute()
        {
            // Runs on the main thread before run(), so the callback decides whether the background
            // resolve happens.
            mSkipResolveCiUri = mCallback.onPreResolved(mAppContext, mUri);
        }

        @Override
        protected void onSuccess(Uri uri)
        {
            super.onSuccess(uri);

            // Once onSuccess runs, exactly one of onResolved and onError is called; a skipped
            // resolve reaches onResolved with Uri.EMPTY.
            if (mException == null)
            {
                mCallback.onResolved(mAppContext, uri);
            }
            else
            {
                mCallback.onError(mException);
            }
        }

        public static interface Callback
        {
            /**
             * Call-back telling that resolve process is starting. This is meant to be called on UI main thread.
             * @return true if ci-uri resolve process must be skipped.
             */
            boolean onPreResolved(Context appContext, Uri uri);

            /**
             * Receives the resolved content URI, or Uri.EMPTY when the resolve was skipped.
             */
            void onResolved(Context appContext, Uri uri);

            /**
             * Receives the exception thrown by the resolver during the background step.
             */
            void onError(Exception exception);
        }
    }
}
