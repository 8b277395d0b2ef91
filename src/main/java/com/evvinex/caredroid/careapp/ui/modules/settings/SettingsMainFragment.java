/*
 * Builds the main settings screen from an XML preference resource, then adds one row per beloved
 * read from a cursor loaded through the LoaderManager. Clicks become module URIs handed to a
 * ModuleCallback taken from the parent fragment: legal and about rows open a web view, beloved
 * rows open the per-beloved notification editor, and the toolbar either closes the module or signs
 * out. The beloved list reloads when a beloveds sync completes or when SettingsController reports
 * a notification change for certain owners. For this to work, onCreate must register with
 * SettingsController and start the loader, and onDestroy must undo both.
 */
package com.evvinex.caredroid.careapp.ui.modules.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.DebugPrefs;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.controller.LinksController;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.events.sync.BelovedsSyncEvent;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.common.adapter.BelovedsAdapter;
import com.evvinex.caredroid.careapp.ui.common.adapter.PersonAdapter;
import com.evvinex.caredroid.careapp.ui.common.fragments.PreferenceFragmentCompat;
import com.evvinex.caredroid.careapp.ui.common.preferences.PersonPreference;
import com.evvinex.caredroid.careapp.ui.common.preferences.SeparatorPreference;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.webview.WebViewFragment;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;
import com.squareup.otto.Subscribe;

/**
 * Acts as its own listener for preference clicks and changes, loader callbacks and
 * SettingsController notifications. The same instance is registered in onCreate and removed in
 * onDestroy.
 */
public class SettingsMainFragment extends PreferenceFragmentCompat
        implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener, LoaderManager.LoaderCallbacks<LoaderResult>,
        SettingsController.Callback {

    public static final String TAG = SettingsMainFragment.class.getCanonicalName();
    // Loader
    private static final int BELOVEDS_LIST_LOADER_ID = Authorities.loaderId(TAG, "belovedLoader");

    /**
     * Both colors are read from CareDroidTheme once in onCreate. Primary marks a reminder type
     * that is enabled for a beloved, and report marks one that is not.
     */
    private int mColorPrimary, mColorReport;
    /**
     * Counts clicks on the build row for handleEaster. The count lives only as long as this
     * fragment instance.
     */
    private int mEasterCount = 0;
    private Preference mBuild;
    Preference mWhoWeAre;

    private PreferenceCategory mChapterLegal;
    private PreferenceCategory mChapterAppPrefs;
    private PreferenceScreen mChapterAppPrefPermissions;
    private PreferenceScreen mChapterAppPrefConnectivity;

    PreferenceScreen mPharmTosPref;
    PreferenceScreen mTermsOfService;
    PreferenceScreen mPrivacyPolicy;
    PreferenceScreen mSecurityPolicy;
    PreferenceScreen mNotices;
    private PreferenceCategory mDebugSettings;
    private CheckBoxPreference mDebugFontsTab;
    private CheckBoxPreference mDebugForceWebOffer;
    private CheckBoxPreference mDebugForceNativeOffer;
    private CheckBoxPreference mDebugForceNativeCombinedOffer;
    private PreferenceScreen mDebugServer;
    private PreferenceScreen mDebugEditServices;
    private PreferenceScreen mDebugGetDatabase;
    private PreferenceScreen mDebugShareDatabase;
    private PreferenceScreen mDebugCiuris;
    private PreferenceScreen mDebugOptionsJson;
    private Preference mGooglePlay;
    private BelovedNotificationPreferenceListener mBelovedNotificationPreferenceListener;

    /**
     * Starts as the fallback instance, and setCallback replaces null with it, so calls on
     * mCallback never need a null check.
     */
    ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    /*
     * Static constructors
     */

    public static SettingsMainFragment newInstance(Uri fragment) {
        SettingsMainFragment instance = new SettingsMainFragment();
        Bundle bundle = new Bundle();
        // The URI stored here is what getUri returns later. It is used as the person when building
        // the web view and sign-out actions.
        bundle.putParcelable(KEY_FRAGMENT_URI_ARG, fragment);
        instance.setArguments(bundle);
        return instance;
    }

    /*
     * Callback
     */

    public void setCallback(ModuleCallback callback) {
        mCallback = (callback == null) ? ModuleCallback.Fallback.INSTANCE : callback;
    }

    /*
     * Activity lifecycle
     */

    private final Preference.OnPreferenceClickListener mContextualPreference = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            // Compares by identity against the fields assigned in onCreate. A preference matching
            // none of them leaves url null, so nothing is opened.
            String url = null;
            if (preference == mWhoWeAre) {
                url = getString(R.string.link_cz_who_we_are);
            } else if (preference == mTermsOfService) {
                url = LinksController.getInstance().getTermsOfService();
            } else if (preference == mPrivacyPolicy) {
                url = LinksController.getInstance().getPrivacyPolicy();
            } else if (preference == mSecurityPolicy) {
                url = LinksController.getInstance().getSecurityPolicy();
            } else if (preference == mPharmTosPref) {
                url = LinksController.getInstance().getPharmacyTos();
            } else if (preference == mNotices) {
                url = LinksController.getInstance().getAppNotices();
            }
            // An empty url covers both a missing match and a link source returning an empty
            // string. In either case the click is still consumed by returning true.
            if (!TextUtils.isEmpty(url)) {
                // The row title becomes the web view title. For example, tapping the privacy
                // policy row opens its link under that row's own title.
                mCallback.onModuleActionAsked(ModuleUri.performActionView("contextual_open")
                        .withParcelableArgument(Uri.parse(url), WebViewFragment.KEY_URL)
                        .withStringArgument(preference.getTitle().toString(), WebViewFragment.KEY_TITLE)
                        .forPerson(getUri())
                        .on("web_view")
                        .build());
            }
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // After the superclass setup, the parent fragment is cast to ModuleCallback. The cast
        // throws ClassCastException if the parent does not implement it, while a null parent falls
        // back to the default callback.
        super.onCreate(savedInstanceState);
        // Module Callback
        setCallback((ModuleCallback) getParentFragment());
        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.settings);
        // Lookups must come after addPreferencesFromResource has inflated the XML, otherwise
        // findPreference finds nothing and the casts and calls below fail.
        mChapterLegal = (PreferenceCategory) findPreference("chapter_legal");
        mChapterAppPrefs = (PreferenceCategory) findPreference("chapter_app_preferences");
        mWhoWeAre = findPreference("who_we_are");
        mChapterAppPrefPermissions = (PreferenceScreen) findPreference("chapter_app_preferences_permissions");
        // Runtime permissions exist only from Android 6.0. On older releases the permissions
        // screen is removed instead of being wired to handlePermissions.
        if (!PlatformUtils.hasMarshmallow()){
            mChapterAppPrefs.removePreference(mChapterAppPrefPermissions);
        } else {
            mChapterAppPrefPermissions.setOnPreferenceClickListener(this);
        }
        mChapterAppPrefConnectivity = (PreferenceScreen) findPreference("chapter_app_preferences_connectivity");
        // Connectivity settings stay disabled while there is no session. The state is evaluated
        // once here and is not updated afterwards.
        mChapterAppPrefConnectivity.setEnabled(SessionController.getInstance().hasSession());

        mWhoWeAre.setOnPreferenceClickListener(mContextualPreference);
        // Every child of the legal category shares mContextualPreference. At click time it tells
        // rows apart by comparing against the fields assigned just below, so assigning them after
        // the listener is set causes no problem.
        for (int chapterIndex = 0; chapterIndex < mChapterLegal.getPreferenceCount(); ++chapterIndex) {
            mChapterLegal.getPreference(chapterIndex).setOnPreferenceClickListener(mContextualPreference);
        }

        mPharmTosPref = (PreferenceScreen) findPreference("settings_about_pharm_tos_key");
        mTermsOfService = (PreferenceScreen) findPreference("settings_about_terms_of_service");
        mPrivacyPolicy = (PreferenceScreen) findPreference("settings_about_privacy_policy");
        mSecurityPolicy = (PreferenceScreen) findPreference("settings_about_security_policy");
        mNotices = (PreferenceScreen) findPreference("settings_notices");
        mBuild = findPreference("build_version");
        mBuild.setOnPreferenceClickListener(this);

        // Formats this app's package name into the market URI template. The row gets no click
        // listener, so its intent is started when it is tapped.
        final Uri uri = Uri.parse(getString(R.string.link_market_base_app_uri, getBaseActivity().getPackageName()));
        mGooglePlay = findPreference("google_play");
        mGooglePlay.setIntent(new Intent(Intent.ACTION_VIEW, uri));

        mBelovedNotificationPreferenceListener = new BelovedNotificationPreferenceListener();

        mDebugSettings = (PreferenceCategory) findPreference("debug");

        // Remove debug settings category from list
        final PreferenceScreen preferenceScreen = getPreferenceScreen();
        // The debug category is detached right after lookup, so none of its rows are shown.
        preferenceScreen.removePreference(mDebugSettings);

        FragmentActivity activity = getActivity();
        // A failure to read the version name is only reported, and the build row then keeps the
        // summary from the XML.
        try {
            String versionName = PlatformUtils.getVersionName(activity);
            mBuild.setSummary(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            CareDroidBugReport.report(TAG, "Error retrieving version name", e);
        }

        mColorPrimary = CareDroidTheme.getInstance().getPrimaryColor();
        mColorReport = CareDroidTheme.getInstance().getReportColor();

        // Register for settings changes
        SettingsController.getInstance().addCallback(this);

        // Loader
        LoaderManager loaderManager = getLoaderManager();
        // Started last, once the colors and the beloved listener needed by
        // addPerBelovedsPreferenceSettings are ready. onLoadFinished then fills the accounts
        // category.
        loaderManager.initLoader(BELOVEDS_LIST_LOADER_ID, null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The toolbar comes from the view built by the superclass. Its menu, title and color are
        // set here directly.
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.preference_toolbar);
        toolbar.inflateMenu(R.menu.toolbar_settings);
        toolbar.setTitle(R.string.settings_main_title);
        toolbar.setBackgroundColor(CareDroidTheme.getInstance().getPrimaryColor());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation closes the module as cancelled, carrying no result.
                mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled()
                        .forEveryone()
                        .build());
            }
        });
        View signoutView = toolbar.getMenu().findItem(R.id.settings_menu_signout).getActionView();
        signoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-out is expressed as a result URI for the current person's id. It is
                // attached to the same cancelled-close action, which is addressed to everyone.
                Uri signoutUri = ModuleUri.performResult("sign_out")
                        .forPerson(ModuleUri.getPersonId(getUri()))
                        .build();
                mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled()
                        .withModuleResultUri(signoutUri)
                        .forEveryone()
                        .build());
            }
        });
        return view;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Returning false for any row other than build and permissions tells the framework the
        // click was not handled here.
        boolean result = true;
        if (mBuild == preference) {
            handleEaster();
        } else if (mChapterAppPrefPermissions == preference) {
            handlePermissions();
        } else {
            result = false;
        }
        return result;
    }

    private void exportDatabase(boolean shouldBeShared) {}

    @Override
    public void onDestroy() {
        // Unregistering before super stops SettingsController from calling back into this fragment
        // after destruction. The loader is destroyed so it stops delivering cursors.
        SettingsController.getInstance().removeCallback(this);
        getLoaderManager().destroyLoader(BELOVEDS_LIST_LOADER_ID);
        super.onDestroy();
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Loader loader = null;
        // Only the beloveds id is served, and any other id gets null.
        if (BELOVEDS_LIST_LOADER_ID == id) {
            loader = BelovedsAdapter.createListLoader(getActivity());
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, LoaderResult result) {
        if (loader.getId() == BELOVEDS_LIST_LOADER_ID) {
            // The loader result wraps the cursor in its data field. A null cursor leaves the
            // accounts category unchanged.
            Cursor cursor = (Cursor) result.data;
            if (null != cursor) {
                addPerBelovedsPreferenceSettings(cursor);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Do nothing, just let the cursor go.
    }

    @Override
    @Subscribe
    public void onSyncBelovedsChanged(BelovedsSyncEvent event) {
        // Reloads only when the sync reports progress 100 and its result passes
        // CareDroidException.isNull. Partial progress and results failing that check are ignored.
        if (event.getProgress() == 100 && CareDroidException.isNull(event.getResult())) {
            getLoaderManager().restartLoader(BELOVEDS_LIST_LOADER_ID, null, this);
        }
    }

    @Override
    public void onSettingsNotificationChanged(int ownerId, boolean success) {
        // Only owner ids 2 and 44 lead to a reload, and restartLoader may still skip it.
        if (ownerId == 2 || ownerId == 44) {
            restartLoader();
        }
    }

    protected void restartLoader() {
        // Skips the restart when the view is gone, or when the loader was never created or has
        // been reset, for example after onDestroy destroyed it.
        Loader lastLoader = getLoaderManager().getLoader(BELOVEDS_LIST_LOADER_ID);
        final View view = getView();
        if (view != null && lastLoader != null && !lastLoader.isReset()) {
            LoaderManager loaderManager = getLoaderManager();
            loaderManager.restartLoader(BELOVEDS_LIST_LOADER_ID, null, this);
        }
    }

    @Override
    public Uri getUri() {
        // Requires the arguments set by newInstance, and reads the URI back under the same key on
        // each call.
        return getArguments().getParcelable(KEY_FRAGMENT_URI_ARG);
    }

    /*
     * Preference management
     */

    private void addPerBelovedsPreferenceSettings(Cursor cursor) {
        // Per beloveds preferences
        PreferenceCategory chapterAccounts = (PreferenceCategory) findPreference("chapter_account_settings");
        // Clearing first lets every load rebuild the whole category, so repeated loads never stack
        // duplicate rows.
        chapterAccounts.removeAll();
        Context context = getActivity();
        // Description for the notification section
        Preference description = new Preference(context);
        // The description row is always added, so an empty cursor shows only this text and no
        // separator.
        description.setSummary(R.string.settings_chapter_account_settings_desc);
        chapterAccounts.addPreference(description);
        // Now adding the other preferences, if we have some
        if (cursor.moveToFirst()) {
            SettingsController settingsController = SettingsController.getInstance();
            do {
                Person person = PersonAdapter.restoreExt(cursor);
                PersonPreference preference = new PersonPreference(context);
                preference.setPerson(person);
                // Each indicator uses the primary color when that reminder is enabled for
                // person.getId() and the report color otherwise. Note that these checks use getId,
                // while the row key below uses getLocalId.
                preference.setMedicationsViewColor(settingsController.isMedicationReminderEnabled(person.getId()) ? mColorPrimary : mColorReport);
                preference.setTrackersViewColor(settingsController.isTrackerReminderEnabled(person.getId()) ? mColorPrimary : mColorReport);
                // Storing person local id to edit settings later.
                preference.setKey(String.valueOf(person.getLocalId()));
                // The listener reads the key back with Long.valueOf, so it must stay a plain
                // decimal number.
                preference.setOnPreferenceClickListener(mBelovedNotificationPreferenceListener);
                chapterAccounts.addPreference(preference);
            } while (cursor.moveToNext());

            // Added only after at least one person row has been added.
            Preference bottomBorder = new SeparatorPreference(context);
            chapterAccounts.addPreference(bottomBorder);
        }
    }

    private void handlePermissions() {
        // Link to application details
        final Intent appDetailsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        // Builds a package: URI from this app's package name, so the system application details
        // screen opens for this app.
        appDetailsIntent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
        startActivity(appDetailsIntent);
    }

    private void handleEaster() {
        // Clicks 1 through 30 only count. The 31st click resets the counter to 0 and shows the
        // toast, so the cycle repeats every 31 clicks.
        if (mEasterCount < 30) {
            ++mEasterCount;
        } else {
            mEasterCount = 0;
            // Shows a long, centered toast and records the event through CareDroidBugReport.
            Toast dedicationToast = Toast.makeText(getActivity(), "Special dedication to my lovely daughter Nora.\n" +
                    "You are the sunshine of my life.\n" +
                    "Daddy.", Toast.LENGTH_LONG);
            dedicationToast.setGravity(Gravity.CENTER, 0, 0);
            for (int i = 0; i < 4; i++) {
                dedicationToast.show();
            }
            CareDroidBugReport.reportWithException(TAG, "Someone found my special dedication", new CareDroidException(""));
        }
    }

    // region OnPreferenceChangeListener
    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        // Caution objects values.
        if (preference == mDebugForceWebOffer) {
            // The offer flags are kept consistent with each other. Turning web on stores its key
            // and clears both the native and the combined flags.
            if ((Boolean) o) {
                // Unchecked other options
                DebugPrefs.getExistingInstance().edit().putBoolean("FORCE_WEB_OFFERS", true).apply();
                checkDebugOffer(false, mDebugForceNativeOffer, "FORCE_NATIVE_OFFERS");
                checkDebugOffer(false, mDebugForceNativeCombinedOffer, "FORCE_NATIVE_COMBINED_OFFERS");
            } else {
                DebugPrefs.getExistingInstance().edit().remove("FORCE_WEB_OFFERS").apply();
            }
        }
        // Turning native on clears web. Turning native off also clears combined, so combined is
        // never left set without native.
        if (preference == mDebugForceNativeOffer) {
            if ((Boolean) o) {
                // Unchecked other options
                DebugPrefs.getExistingInstance().edit().putBoolean("FORCE_NATIVE_OFFERS", true).apply();
                checkDebugOffer(false, mDebugForceWebOffer, "FORCE_WEB_OFFERS");
            } else {
                DebugPrefs.getExistingInstance().edit().remove("FORCE_NATIVE_OFFERS").apply();
                checkDebugOffer(false, mDebugForceNativeCombinedOffer, "FORCE_NATIVE_COMBINED_OFFERS");
            }
        }
        // Turning combined on clears web and sets native as well. For example, checking combined
        // leaves native and combined set and web removed.
        if (preference == mDebugForceNativeCombinedOffer) {
            if ((Boolean) o) {
                // Unchecked other options
                DebugPrefs.getExistingInstance().edit().putBoolean("FORCE_NATIVE_COMBINED_OFFERS", true).apply();
                checkDebugOffer(false, mDebugForceWebOffer, "FORCE_WEB_OFFERS");
                checkDebugOffer(true, mDebugForceNativeOffer, "FORCE_NATIVE_OFFERS");
            } else {
                DebugPrefs.getExistingInstance().edit().remove("FORCE_NATIVE_COMBINED_OFFERS").apply();
            }
        }
        // Unlike the offer flags, the fonts tab flag does not affect any other flag.
        if (preference == mDebugFontsTab) {
            if ((Boolean) o) {
                DebugPrefs.getExistingInstance().edit().putBoolean("SHOW_FONTS_TAB", true).apply();
            } else {
                DebugPrefs.getExistingInstance().edit().remove("SHOW_FONTS_TAB").apply();
            }
        }
        // Always accepts the new value, so the framework stores the checkbox state after the
        // DebugPrefs edits above.
        return true;
    }

    /**
     * Keeps a checkbox and its DebugPrefs key in step. Unchecking removes the key instead of
     * storing false, matching how onPreferenceChange clears flags.
     */
    private void checkDebugOffer(boolean isChecked, CheckBoxPreference pref, String offerPrefKey) {
        pref.setChecked(isChecked);
        SharedPreferences.Editor edit = DebugPrefs.getExistingInstance().edit();
        if (!isChecked) {
            edit.remove(offerPrefKey).apply();
        } else {
            edit.putBoolean(offerPrefKey, true).apply();
        }
        edit.apply();
    }

    /**
     * Opens the per-beloved notification editor. The person comes from the row key set in
     * addPerBelovedsPreferenceSettings, and the BELOVED_NOTIFICATION view type travels as JSON
     * action parameters.
     */
    private final class BelovedNotificationPreferenceListener implements Preference.OnPreferenceClickListener {
        @Override
        public final boolean onPreferenceClick(Preference preference) {
            Uri uri = ModuleUri.performActionEdit(SettingsParameters.create(
                    SettingsParameters.ViewType.BELOVED_NOTIFICATION).toActionParameters())
                    .forPerson(Long.valueOf(preference.getKey()).longValue())
                    .on("settings")
                    .build();
            mCallback.onModuleActionAsked(uri);
            return true;
        }
    }

    /**
     * Holds parameter keys for action URIs. SettingsResolver puts a person id under
     * PERSON_LOCAL_ID when it opens the main view.
     */
    public interface Parameter {
        /** Local id of the edited beloved */
        String PERSON_LOCAL_ID = "personLocalId";
    }
}
