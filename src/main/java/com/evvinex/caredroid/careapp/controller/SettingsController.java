/*
 * Keeps user and app settings in a named SharedPreferences file behind a process-wide singleton.
 * The constructor seeds defaults for each missing key in one editor applied at the end, and takes
 * the server domain from storage when one was saved earlier. Medication and tracker reminder
 * switches are each stored as one serialized list; the setters read, change and rewrite the whole
 * list under the static lock and may then notify registered callbacks. Every write goes through
 * applyEditor.
 */
package com.evvinex.caredroid.careapp.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidAuthorities;
import com.evvinex.caredroid.careapp.model.MedicationReminder;
import com.evvinex.caredroid.careapp.model.SampleReminder;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * This class encapsulates all getter and setter for every setting modified by the user in the Android Preferences.
 */
public class SettingsController {

    private static final String TAG = SettingsController.class.getSimpleName();

    /**
     * Keys are built from this class's simple name, so they stay stable only while the class keeps
     * its name.
     */
    private static final String appOpenedCountKey = Authorities.buildKey(TAG, "appOpenedCount");

    private static final String httpDefaultDomainKey = Authorities.buildKey(TAG, "httpDefaultDomain");

    private static final String medicationsRemindersKey = Authorities.buildKey(TAG, "medicationsReminders");

    private static final String trackersRemindersKey = Authorities.buildKey(TAG, "trackersReminders");

    private static final String lastAppTimeKey = Authorities.buildKey(TAG, "lastAppTime");
    private static final String signInExtAccountCreatedKey = Authorities.buildKey(TAG, "signInExtAccountCreated");
    private static final String currentBelovedKey = Authorities.buildKey(TAG, "currentBeloved");
    private static final String updateTimezoneKey = Authorities.buildKey(TAG, "updateTimezone");

    /**
     * These keys are no longer read here but are still seeded by the constructor when missing.
     */
    @Deprecated
    private static final String guestbookShareCountKey = Authorities.buildKey(TAG, "guestbookShareCount");
    @Deprecated
    private static final String notificationsToneKey = Authorities.buildKey(TAG, "notificationsTone");
    @Deprecated
    private static final String notificationsVibrateKey = Authorities.buildKey(TAG, "notificationsVibrate");
    @Deprecated
    private static final String closeDrawerKey = Authorities.buildKey(TAG, "closeDrawer");
    @Deprecated
    private static final String tryModeKey = Authorities.buildKey(TAG, "tryMode");
    @Deprecated
    private static final String notificationsJournalsKey = Authorities.buildKey(TAG, "notificationsJournals");
    @Deprecated
    private static final String notificationsEventsKey = Authorities.buildKey(TAG, "notificationsEvents");
    @Deprecated
    private static final String notificationsEventsTodoKey = Authorities.buildKey(TAG, "notificationsEventsTodo");
    @Deprecated
    private static final String openNotificationMenuKey = Authorities.buildKey(TAG, "openNotificationMenu");

    static {
        Authorities.buildKey(TAG, "preferredUnitSystem");
    }

    /**
     * File name comes from CareDroidAuthorities, so this file is separate from the one
     * SessionController uses.
     */
    private static final String preferencesName = CareDroidAuthorities.getName("settings");
    private static SettingsController instance;
    /**
     * Static, so it is shared by getInstance and every instance method that reads or writes
     * preferences or the domain field.
     */
    private static final Object lock = new Object();
    private final Set<Callback> callbacks;
    private final SharedPreferences preferences;
    private final String apiVersion;
    /**
     * Mutable because the constructor may replace the default with a stored value and setDomain
     * may change it later.
     */
    private String domain;

    /**
     * The setters pass id 2 for medication reminders and 44 for tracker reminders, together with
     * the new on/off value.
     */
    public static interface Callback {
        void onSettingsNotificationChanged(final int id, final boolean enabled);
    }

    /**
     * Only the first call builds the instance; later calls ignore the context.
     */
    public synchronized static SettingsController getOrCreate(final Context context) {
        if (instance == null) {
            instance = new SettingsController(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Throws until getOrCreate has run once.
     */
    public static SettingsController getInstance() {
        synchronized (lock) {
            if (instance == null) {
                throw new IllegalStateException("Settings controller instance invalid");
            }
            return instance;
        }
    }

    private SettingsController(final Context context) {
        super();

        preferences = context.getSharedPreferences(
                        preferencesName,
                        Context.MODE_PRIVATE);
        // Default domain, used and stored only on a first run where no domain key exists.
        domain = "https://service.example";
        apiVersion = "api/v1";

        // Callbacks for live update
        callbacks = Collections.synchronizedSet(new HashSet<Callback>());

        // This is the place to initialize the first default settings
        final SharedPreferences.Editor editor = preferences.edit();

        if (!hasKey(httpDefaultDomainKey)) {
            editor.putString(httpDefaultDomainKey, domain);
        } else {
            // The key is known to exist here, so the stored value, not the null default, is
            // returned.
            domain = preferences.getString(httpDefaultDomainKey, null);
        }

        // Each default is written only when its key is absent, so values the user already has are
        // never overwritten; lastAppTime is seeded with the construction time in epoch
        // milliseconds.
        if (!hasKey(appOpenedCountKey)) editor.putInt(appOpenedCountKey, 0);
        if (!hasKey(closeDrawerKey)) editor.putBoolean(closeDrawerKey, false);
        if (!hasKey(guestbookShareCountKey)) editor.putInt(guestbookShareCountKey, 0);
        if (!hasKey(medicationsRemindersKey)) editor.putString(medicationsRemindersKey, MedicationReminder.SettingsList.createEmpty());
        if (!hasKey(trackersRemindersKey)) editor.putString(trackersRemindersKey, SampleReminder.SettingsList.createEmpty());
        if (!hasKey(lastAppTimeKey)) editor.putLong(lastAppTimeKey, System.currentTimeMillis());
        if (!hasKey(currentBelovedKey)) editor.putLong(currentBelovedKey, 0L);
        if (!hasKey(notificationsToneKey)) editor.putInt(notificationsToneKey, -1);
        if (!hasKey(notificationsVibrateKey)) editor.putBoolean(notificationsVibrateKey, true);
        if (!hasKey(tryModeKey)) editor.putBoolean(tryModeKey, false);
        if (!hasKey(notificationsJournalsKey)) editor.putBoolean(notificationsJournalsKey, true);
        if (!hasKey(notificationsEventsKey)) editor.putBoolean(notificationsEventsKey, true);
        if (!hasKey(notificationsEventsTodoKey)) editor.putBoolean(notificationsEventsTodoKey, true);
        if (!hasKey(openNotificationMenuKey)) editor.putBoolean(openNotificationMenuKey, true);
        if (!hasKey(updateTimezoneKey)) editor.putBoolean(updateTimezoneKey, false);

        // All seeded defaults go out in one apply or commit.
        applyEditor(editor);
    }

    public final void addCallback(final Callback callback) {
        callbacks.add(callback);
    }

    public final void removeCallback(final Callback callback) {
        callbacks.remove(callback);
    }

    public final String getApiVersion() {
        synchronized (lock) {
            return apiVersion;
        }
    }

    /**
     * Locked read; getCurrentDomain returns the same field without locking.
     */
    public final String getDomain() {
        synchronized (lock) {
            return domain;
        }
    }

    /**
     * Stores the domain the app reaches its server at, for this run and the next ones.
     */
    public final void setDomain(final String domain) {
        // Updates the field and the stored value together, so getApiUrl changes at once and the
        // next launch reads the new domain in the constructor.
        synchronized (lock) {
            this.domain = domain;
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putString(httpDefaultDomainKey, domain);
            applyEditor(editor);
        }
    }

    /**
     * If the stored list cannot be read back, a new one is created, so the write still succeeds.
     * Listeners are notified after the lock is released, and only when callback is true;
     * isMedicationReminderEnabled passes false to initialize silently.
     */
    public final void setMedicationReminder(final String reminderId, final boolean enabled, final boolean callback) {
        synchronized (lock) {
            // Load specific
            MedicationReminder.SettingsList list = MedicationReminder.SettingsList.
                            deserialize(preferences.getString(medicationsRemindersKey, null));

            if (list == null) list = MedicationReminder.SettingsList.create();

            // Update the entry
            list.put(reminderId, enabled);

            // Serialize and save
            final SharedPreferences.Editor editor = preferences.edit();

            editor.putString(medicationsRemindersKey, list.serialize());
            applyEditor(editor);
        }

        // Triggers all bell listeners
        if (callback) {
            for (final Callback callbackListener : callbacks) {
                callbackListener.onSettingsNotificationChanged(2, enabled);
            }
        }
    }

    /**
     * Same flow as setMedicationReminder, but on the tracker list and with id 44 sent to
     * listeners.
     */
    public final void setTrackerReminder(final String reminderId, final boolean enabled, final boolean callback) {
        synchronized (lock) {
            // Load specific
            SampleReminder.SettingsList list = SampleReminder.SettingsList.
                            deserialize(preferences.getString(trackersRemindersKey, null));

            if (list == null) list = SampleReminder.SettingsList.create();

            // Update the entry
            list.put(reminderId, enabled);

            // Serialize and save
            final SharedPreferences.Editor editor = preferences.edit();

            editor.putString(trackersRemindersKey, list.serialize());
            applyEditor(editor);
        }

        // Triggers all bell listeners
        if (callback) {
            for (final Callback callbackListener : callbacks) {
                callbackListener.onSettingsNotificationChanged(44, enabled);
            }
        }
    }

    /**
     * The default 1 applies only when the key is missing; after construction the seeded 0 is
     * returned until a count is set, and after clearPreferences it is 1 again.
     */
    public final int getAppOpenedCount() {
        synchronized (lock) {
            return preferences.getInt(appOpenedCountKey, 1);
        }
    }

    /**
     * Overwrites the stored count with the given value; it does not increment.
     */
    public final void setAppOpenedCount2(final int count) {
        new StringBuilder("setAppOpenedCount(): ")
                        .append("appOpenedCount=")
                        .append(count);

        synchronized (lock) {
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(appOpenedCountKey, count);
            applyEditor(editor);
        }
    }

    public final void updateLastAppTime() {
        synchronized (lock) {
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(lastAppTimeKey, System.currentTimeMillis());
            applyEditor(editor);
        }
    }

    /**
     * Returns 0 when no id is stored, which is also the seeded default.
     */
    public final long getCurrentBelovedId() {
        synchronized (lock) {
            return preferences.getLong(currentBelovedKey, 0);
        }
    }

    public final void setCurrentBelovedId(final long beloved) {
        synchronized (lock) {
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(currentBelovedKey, beloved);
            applyEditor(editor);
        }
    }

    /**
     * Reminders default to enabled: an id missing from the list gives true, a listed id gives its
     * stored value. If the list itself cannot be read, a new list is saved with this id enabled
     * and no callbacks; setMedicationReminder re-takes the lock, which is allowed because monitors
     * are reentrant.
     */
    public final boolean isMedicationReminderEnabled(final String reminderId) {
        synchronized (lock) {
            final MedicationReminder.SettingsList list = MedicationReminder.SettingsList.
                            deserialize(preferences.getString(medicationsRemindersKey, null));
            boolean isContained = false;

            if (list != null) {
                if (!list.containsKey(reminderId)) {
                    isContained = true;
                } else if (list.containsKey(reminderId)) {
                    isContained = list.get(reminderId);
                }
            } else {
                // Initialize it
                isContained = true;
                setMedicationReminder(reminderId, isContained, false);
            }

            return isContained;
        }
    }

    /**
     * Same rules as isMedicationReminderEnabled, applied to the tracker list.
     */
    public final boolean isTrackerReminderEnabled(final String reminderId) {
        synchronized (lock) {
            final SampleReminder.SettingsList list = SampleReminder.SettingsList.
                            deserialize(preferences.getString(trackersRemindersKey, null));
            boolean isContained = false;

            if (list != null) {
                if (!list.containsKey(reminderId)) {
                    isContained = true;
                } else if (list.containsKey(reminderId)) {
                    isContained = list.get(reminderId);
                }
            } else {
                // Initialize it
                isContained = true;
                setTrackerReminder(reminderId, isContained, false);
            }

            return isContained;
        }
    }

    public final String getCurrentDomain() {
        return domain;
    }

    public final String getApiUrl() {
        return domain + "/" + apiVersion;
    }

    /**
     * False unless setSignInExtAccountCreated stored true; the constructor does not seed this key.
     */
    public final boolean isSignInExtAccountCreated() {
        synchronized (lock) {
            return preferences.getBoolean(signInExtAccountCreatedKey, false);
        }
    }

    public final void setSignInExtAccountCreated(final boolean created) {
        synchronized (lock) {
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(signInExtAccountCreatedKey, created);
            applyEditor(editor);
        }
    }

    /**
     * False by default, matching the value the constructor seeds.
     */
    public final boolean isUpdateTimezone() {
        synchronized (lock) {
            return preferences.getBoolean(updateTimezoneKey, false);
        }
    }

    public final void setUpdateTimezone(final boolean update) {
        synchronized (lock) {
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(updateTimezoneKey, update);
            applyEditor(editor);
        }
    }

    /**
     * Commits synchronously below Gingerbread, applies asynchronously otherwise.
     */
    @SuppressLint("NewApi")
    private static void applyEditor(final SharedPreferences.Editor editor) {
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    /**
     * Used by the constructor to decide which defaults to seed.
     */
    private boolean hasKey(final String key) {
        synchronized (lock) {
            return preferences.contains(key);
        }
    }

    /**
     * Removes every key, including the stored domain, but the domain field keeps its value;
     * defaults are not seeded again because the constructor runs only once per process.
     */
    @SuppressLint("NewApi")
    public final void clearPreferences() {
        synchronized (lock) {
            applyEditor(preferences.edit().clear());
        }
    }
}
