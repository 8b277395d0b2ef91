package com.evvinex.caredroid.careapp.ui.modules;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Typed wrapper around one module's SharedPreferences file, plus a process-wide set of change
 * listeners shared by all instances.
 */
public class ModuleLocalSettings {

    /**
     * Module's preferences prefix
     */
    private static final String MODULE_PREFS_PREFIX = "com.evvinex.caredroid.carecore.prefs.";
    private static final Object sLock = new Object();
    /**
     * Module's preference
     */
    private final SharedPreferences mPreferences;

    /**
     * Context
     */
    private final Context mContext;

    /**
     * The list of callbacks to notify
     */
    private static final Set<Callback> sCallbacks = Collections.newSetFromMap(new WeakHashMap<Callback, Boolean>());

    public ModuleLocalSettings(Context context, String perfsName) {
        // Prefix the name of the module's preference with the prefix
        perfsName = MODULE_PREFS_PREFIX + perfsName;
        mContext = context;
        mPreferences = context.getSharedPreferences(perfsName, Context.MODE_PRIVATE);
    }

    public Map<String, ?> getAll() {
        return mPreferences.getAll();
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public float getFloat(String key) {
        return getFloat(key, 0f);
    }

    public float getFloat(String key, float defValue) {
        return mPreferences.getFloat(key, defValue);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public long getLong(String key) {
        return getLong(key, 0);
    }

    public long getLong(String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    public String getString(String key) {
        // Returns null when the key is missing, unlike the numeric getters, which default to 0 or
        // false.
        return mPreferences.getString(key, null);
    }

    public Set<String> getStringSet(String key) {
        return mPreferences.getStringSet(key, null);
    }

    public boolean contains(String key) {
        return mPreferences.contains(key);
    }

    public SharedPreferences.Editor edit() {
        return mPreferences.edit();
    }

    public void putString(String key, String value) {
        // apply() writes asynchronously, and none of the put methods call notifyChanges, so
        // callers must notify listeners themselves.
        mPreferences.edit().putString(key, value).apply();
    }

    public void putStringSet(String key, Set<String> value) {
        mPreferences.edit().putStringSet(key, value).apply();
    }

    public void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    public void putFloat(String key, float value) {
        mPreferences.edit().putFloat(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        mPreferences.edit().remove(key).apply();
    }

    public void clear() {
        mPreferences.edit().clear().apply();
    }

    /**
     * Checks whether or not the feature specified by the {@code feature} parameter is considered to not have been
     * added to the module before the version being released.
     * <p>
     * In order for this to return true {@code currentVersion} must be less than {@code feature}
     *
     * @param currentVersion The currently used version
     * @param feature        The feature that is being checked
     */
    public boolean priorToFeature(int currentVersion, int feature) {
        return currentVersion < feature;
    }

    /**
     * Checks whether or not the feature specified by the {@code feature} parameter is considered to be included in
     * the current version
     * <p>
     * In order for this to return true {@code currentVersion} must be greater than or equal to {@code feature}
     *
     * @param currentVersion The currently used version
     * @param feature        The feature that is being checked
     */
    public boolean includesFeature(int currentVersion, int feature) {
        return currentVersion >= feature;
    }

    /**
     * Checks if the feature specified in {@code feature} is being introduced right now.
     *
     * @param currentVersion The currently used version
     * @param feature        The feature that is being checked
     */
    public boolean introducesFeature(int currentVersion, int feature) {
        return currentVersion == feature;
    }

    /**
     * Checks if the passed {@code feature} is being added in the current update
     *
     * @param prevVersion    The version we are updating from
     * @param currentVersion The currently used version
     * @param feature        The feature that is being checked
     */
    public boolean isUpdatingToIncludeNewFeature(int prevVersion, int currentVersion, int feature) {
        // True only when crossing the feature version. For example, with prev 3, current 5 and
        // feature 4 it returns true; with prev 4 it returns false.
        return priorToFeature(prevVersion, feature) && includesFeature(currentVersion, feature);
    }

    /**
     * Performs an update of the local settings
     */
    public void update(int prevVersion, int currentVersion) {
        // No-op
    }

    protected Context getContext() {
        return mContext;
    }

    public void registerCallback(Callback callback) {
        synchronized (sLock) {
            sCallbacks.add(callback);
        }
    }

    /**
     * Unregisters this specific {@link ModuleLocalSettings} {@link Callback}
     *
     * @param callback The callback that need to be unregistered
     */
    public void unregisterCallback(Callback callback) {
        synchronized (sLock) {
            sCallbacks.remove(callback);
        }
    }

    /**
     * Notifies all {@link Callback} that changes in {@link ModuleLocalSettings} has occurred
     */
    public void notifyChanges(String key) {
        synchronized (sLock) {
            // Listeners run while sLock is held, so a listener that registers or unregisters from
            // another thread blocks until this loop ends.
            for (Callback callback : new ArrayList<Callback>(sCallbacks)) {
                if (callback != null) {
                    callback.onModuleLocalSettingsChanged(key);
                }
            }
        }
    }

    public interface Callback {
        void onModuleLocalSettingsChanged(String key);
    }
}
