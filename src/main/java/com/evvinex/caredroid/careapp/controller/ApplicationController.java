/*
 * Keeps app-wide bookkeeping in a private SharedPreferences file and turns activity start and stop
 * calls into foreground and background notifications. createInstance must run first, because
 * getInstance throws until it has. The constructor fills missing keys with defaults. It detects a
 * version upgrade by comparing the stored version code with the installed one and reports it to
 * the Callback. Later reads go straight to preferences, while writes use commit under the shared
 * lock. The activity counter depends on every onActivityStarted being matched by one
 * onActivityStopped.
 */
package com.evvinex.caredroid.careapp.controller;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidAuthorities;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;

public class ApplicationController {

    public interface Callback {

        /**
         * Called when the app goes from foreground (1 foreground activity)
         * to background (no foreground activities).
         *
         * @note This is triggered during onActivityStopped(), so make sure you know what you're doing
         */
        void onAppBackgrounded();

        void onVersionUpgraded(int oldVersionCode, int newVersionCode);

        /**
         * Called when the app goes from background (0 foreground activities)
         * to foreground (1 foreground activity).
         *
         * @note This is triggered during onActivityStarted(), so make sure you know what you're doing
         */
        void onAppForegrounded();
    }

    private static final String TAG = ApplicationController.class.getSimpleName();
    private static ApplicationController instance;
    /**
     * Key names are built from the class tag, so they stay apart from keys of other classes that
     * use the same scheme.
     */
    private static final String currentVersionKey = Authorities.keyName(TAG, "currentVersion");
    private static final String signedUpWithVersionKey = Authorities.keyName(TAG, "signedUpWithVersion");
    private static final String migrationDismissCountKey = Authorities.keyName(TAG, "aarpMigrationDismissCount");
    private static final String migrationShowPromptKey = Authorities.keyName(TAG, "aarpMigrationShowPrompt");
    private static final String prefsName = CareDroidAuthorities.getName("app_infos");
    private static Object lock = new Object();
    private final SharedPreferences preferences;
    private Callback callback = Fallback.INSTANCE;

    /**
     * Only the first call builds the instance; later calls return it and ignore their context and
     * callback. The application context is kept, so no activity is held.
     */
    public static synchronized ApplicationController createInstance(Context context, Callback callback) {
        if (instance == null) {
            instance = new ApplicationController(context.getApplicationContext(), callback);
        }
        return instance;
    }

    public static ApplicationController getInstance() {
        synchronized (lock) {
            if (instance == null) {
                throw new IllegalStateException("Application controller instance invalid");
            }
            return instance;
        }
    }

    /**
     * No-op Callback that only logs a warning when a version upgrade is reported.
     */
    private static class Fallback implements Callback {

        static public final Fallback INSTANCE = new Fallback();

        @Override
        public final void onVersionUpgraded(int oldVersionCode, int newVersionCode) {
            Log.w(TAG, "Fallback onUpdate()");
        }

        @Override
        public final void onAppBackgrounded() {
        }

        @Override
        public final void onAppForegrounded() {
        }
    }

    /**
     * Note: The constructor is private because we use the singleton implementation.
     */
    private ApplicationController(Context context, Callback callback) {
        preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        this.callback = callback;
        // All seeded values go into this one editor and are written together by apply() at the
        // end. As a result, onVersionUpgraded below runs while preferences still hold the old
        // version code.
        final SharedPreferences.Editor editor = preferences.edit();
        // On first launch the installed version code is stored and no upgrade is reported.
        if (!hasKey(currentVersionKey)) {
            editor.putInt(currentVersionKey, PlatformUtils.getVersionCodeSilently(context));
        } else {
            final int current = preferences.getInt(currentVersionKey, -1);
            final int actual = PlatformUtils.getVersionCodeSilently(context);
            // Example: stored 5 and installed 7 stores 7 and calls onVersionUpgraded(5, 7). A
            // stored -1 changes nothing, and so does an installed code equal to or lower than the
            // stored one, so after a downgrade the higher code stays stored.
            if (current != -1 && current < actual) {
                editor.putInt(currentVersionKey, actual);
                this.callback.onVersionUpgraded(current, actual);
            }
        }
        // Defaults are written only for absent keys, so values set earlier survive restarts.
        if (!hasKey(signedUpWithVersionKey)) {
            editor.putInt(signedUpWithVersionKey, 0);
        }
        // Migration prompt
        if (!hasKey(migrationDismissCountKey)) {
            editor.putInt(migrationDismissCountKey, 0); //default: no dismiss/btn click
        }
        // Migration prompt
        if (!hasKey(migrationShowPromptKey)) {
            editor.putBoolean(migrationShowPromptKey, false);
        }
        editor.apply();
    }

    // --------------------------------------------------------------------------------------------
    // signedUpWithVersionKey

    public final int getSignedUpWithVersion() {
        return preferences.getInt(signedUpWithVersionKey, 0);
    }

    public final void setSignedUpWithVersion(int comVersion) {
        synchronized (lock) {
            // The given version is stored, and commit writes it to disk
            // synchronously.
            preferences.edit().putInt(signedUpWithVersionKey, comVersion).commit();
        }
    }

    // --------------------------------------------------------------------------------------------
    // Migration prompt keys

    /**
     * increase dismiss count
     */
    public final void incrementMigrationDismissCount() {
        synchronized (lock) {
            // The read and the write both happen under the lock, so two increments running at once
            // cannot read the same count. commit() writes to disk before returning.
            int count = preferences.getInt(migrationDismissCountKey, 0);
            count++;
            preferences.edit().putInt(migrationDismissCountKey, count).commit();
        }
    }

    /**
     * retrieve dismiss count
     */
    public final int getMigrationDismissCount() {
        return preferences.getInt(migrationDismissCountKey, 0);
    }

    private boolean hasKey(final String key) {
        synchronized (lock) {
            return preferences.contains(key);
        }
    }

    /**
     * set whether the migration prompt should show
     */
    public final void setMigrationShowPrompt(final boolean showPrompt) {
        synchronized (lock) {
            preferences.edit().putBoolean(migrationShowPromptKey, showPrompt).commit();
        }
    }

    /**
     * indicate if the migration prompt should show
     */
    public final boolean isMigrationShowPrompt() {
        return preferences.getBoolean(migrationShowPromptKey, false);
    }
    // --------------------------------------------------------------------------------------------

    private int activityCount = 0;

    public final void onActivityStarted(Activity activity) {
        synchronized (lock) {
            // Counts started activities, and only the step from 0 to 1 reports foreground.
            // Example: A starts (1, foreground), B starts (2), A stops (1), B stops (0,
            // background). Moving between activities therefore sends no background/foreground
            // pair, as long as the next activity starts before the previous one stops.
            ++activityCount;
            if (activityCount == 1) {
                callback.onAppForegrounded();
            }
        }
    }

    public final void onActivityStopped(Activity activity) {
        synchronized (lock) {
            // Only a count of exactly 0 reports background. An unmatched extra stop pushes the
            // count below zero, and later starts then fail to reach 1.
            --activityCount;
            if (activityCount == 0) {
                callback.onAppBackgrounded();
            }
        }
    }
}
