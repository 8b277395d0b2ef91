package com.evvinex.caredroid.careapp;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;

import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SessionCreationCredentials;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.AccountServiceHelper;
import com.evvinex.caredroid.careapp.service.api.BelovedsApi;
import com.evvinex.caredroid.careapp.service.api.SessionApi;
import com.evvinex.caredroid.careapp.service.sync.SyncAdapter;
import com.evvinex.caredroid.careapp.service.sync.SyncHelperMain;

import com.squareup.otto.Bus;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * Test helper. Robolectric starts the application (CareApplication) anew for each test but keeps
 * the classes loaded, so the singletons the application creates would outlive their process: this
 * clears them after a test, as a new process would have them.
 */
public final class AppProcess {

    /** The classes holding a process-wide instance that CareApplication creates. */
    private static final String[] SINGLETONS = {
            "com.evvinex.caredroid.CareDroidPicasso",
            "com.evvinex.caredroid.CareDroidTheme",
            "com.evvinex.caredroid.careapp.DebugPrefs",
            "com.evvinex.caredroid.careapp.content.Content",
            "com.evvinex.caredroid.careapp.content.ContentDatabaseHelper",
            "com.evvinex.caredroid.careapp.controller.ApplicationController",
            "com.evvinex.caredroid.careapp.controller.BranchIoController",
            "com.evvinex.caredroid.careapp.controller.FacebookSdkController",
            "com.evvinex.caredroid.careapp.controller.FirebaseSdkController",
            "com.evvinex.caredroid.careapp.controller.LinksController",
            "com.evvinex.caredroid.careapp.controller.NetworkController",
            "com.evvinex.caredroid.careapp.controller.OptionsController",
            "com.evvinex.caredroid.careapp.controller.PaymentController",
            "com.evvinex.caredroid.careapp.controller.PushNotificationController",
            "com.evvinex.caredroid.careapp.controller.ReferralController",
            "com.evvinex.caredroid.careapp.controller.SessionController",
            "com.evvinex.caredroid.careapp.controller.SettingsController",
            "com.evvinex.caredroid.careapp.controller.StorageController",
            "com.evvinex.caredroid.careapp.service.api.PlayServiceApi",
            "com.evvinex.caredroid.careapp.service.executor.HttpExecutor",
            "com.evvinex.caredroid.careapp.service.notification.AlertManager",
            "com.evvinex.caredroid.careapp.service.sync.SyncService",
            "com.evvinex.caredroid.careapp.ui.analytics.Analytics",
            "com.evvinex.caredroid.careapp.ui.modules.ModulesProvider",
            "com.evvinex.caredroid.careapp.ui.modules.ModulesRegistry",
            "com.evvinex.caredroid.careapp.ui.modules.flow.web.WebFlowViewController",
            "com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry",
            "com.evvinex.caredroid.careapp.ui.notifications.GCMHelper",
            "com.evvinex.caredroid.careapp.ui.utils.Formatter$CZFormatter",
            "com.evvinex.caredroid.careapp.utils.FileCacheController",
    };

    private AppProcess() {
    }

    /**
     * Clears each static field that holds an instance of its own class, the shared Picasso and the
     * sync service's adapter; butterknife's click debouncing starts enabled again (its re-enabling
     * post dies with the last test's looper).
     */
    public static void end() throws Exception {
        final Field clicks = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
        clicks.setAccessible(true);
        // A static field, so the receiver is null.
        clicks.setBoolean(null, true);
        // Content's shared editor holds the content (database) of the process that built it.
        final Field edit = Class.forName("com.evvinex.caredroid.careapp.content.Content").getDeclaredField("sharedEdit");
        edit.setAccessible(true);
        edit.set(null, null);
        // The file provider keeps the folders of the process that first shared a file.
        final Field paths = Class.forName("android.support.v4.content.FileProvider").getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        // The bus outlives the process too (once a process has run): a new one has no subscribers
        // from the last test's screens.
        final Object bus = Looper.getMainLooper() == null ? new Object() : EventProvider.getBus();
        for (Class<?> c = bus.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Only instance maps of the bus are cleared.
                if (!Modifier.isStatic(field.getModifiers()) && Map.class.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    ((Map<?, ?>) field.get(bus)).clear();
                }
            }
        }
        for (String name : SINGLETONS) {
            // Throws if a listed class is renamed or removed, so the list must follow the code.
            final Class<?> clazz = Class.forName(name);
            for (Field field : clazz.getDeclaredFields()) {
                final int modifiers = field.getModifiers();
                // Static final fields cannot be set this way, so they are left alone. Fields are
                // matched by the class's own type or by the names picasso and syncAdapter.
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && (field.getType() == clazz || field.getName().equals("picasso") || field.getName().equals("syncAdapter"))) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /**
     * Builds SyncHelperMain's connectors anew once CareApplication is created, as loading the class
     * in a new process would: each holds the DAO of the content of the process that built it.
     */
    @SuppressWarnings("unchecked")
    public static void started() throws Exception {
        // field.get(null) reads the maps as static fields.
        for (Field field : SyncHelperMain.class.getDeclaredFields()) {
            if (Map.class.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                // Entries are replaced during iteration with setValue, which the map allows as it
                // adds no entry. Keys are taken to be Integer.
                for (Map.Entry<Integer, Object> entry : ((Map<Integer, Object>) field.get(null)).entrySet()) {
                    // Each connector class needs a declared no-arg constructor.
                    final Constructor<?> constructor = entry.getValue().getClass().getDeclaredConstructor();
                    constructor.setAccessible(true);
                    entry.setValue(constructor.newInstance());
                }
            }
        }
    }

    /**
     * Signs up on the server the settings point at and keeps the session and the Android account,
     * as AccountActivity does; the user then cares for himself, as the onboarding sets him, so he
     * is his own first beloved; a full sync brings him in. Gives his local person id.
     */
    public static long signUp(String email) throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final Session session = SessionApi.signUp(app, new SessionCreationCredentials(email, "secret12", "robolectric", null, null));
        SessionController.getInstance().setSession(session);
        AccountServiceHelper.addAccount(app, session);
        // Built from the session's person id, only for the self-care call.
        final Person user = Person.create(session.getPersonId());
        user.setIsBeloved(true);
        BelovedsApi.updateBelovedSelfCare(session, user, false);
        sync(session);
        // The person exists locally only once the sync has brought him in.
        return OrmLiteUtils.findPersonByStringId(session.getPersonId()).getLocalId();
    }

    /** A full sync, as the sync adapter runs it on the user's asking. */
    public static void sync(Session session) throws Exception {
        // A new helper and SyncResult per call, run on the calling thread.
        new SyncHelperMain(RuntimeEnvironment.getApplication(), session,
                SyncParameters.create(SyncParameters.Strategy.FULL_BY_USER_PREFETCH), new SyncResult()).sync();
    }

    /**
     * Runs the sync the app last asked for (SyncService's ContentResolver.requestSync), as the
     * system hands it to the app's SyncAdapter.
     */
    public static void runRequestedSync() {
        final Application app = RuntimeEnvironment.getApplication();
        // Takes the first account of the app's type; signUp must have added one.
        final Account account = AccountManager.get(app).getAccountsByType(app.getString(R.string.cz_authority_account))[0];
        final String authority = app.getString(R.string.cz_authority_content);
        // The extras the app last passed to requestSync for this account and authority.
        final Bundle extras = ShadowContentResolver.getStatus(account, authority).syncExtras;
        new SyncAdapter(app, true).onPerformSync(account, extras, authority, null, new SyncResult());
    }
}
