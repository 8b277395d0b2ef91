/*
 * Keeps debug flags and tuning values in a private shared-preferences file, reached through a
 * lazily created process-wide singleton. Construction seeds any missing keys with defaults. reset
 * clears the file and seeds it again, so reads after either one return the seeded defaults rather
 * than the typed fallbacks. Reads and editor creation synchronize on the same static lock that
 * guards the singleton. getInstance must run once with a Context before getExistingInstance
 * returns non-null.
 */
package com.evvinex.caredroid.careapp;

import android.content.Context;
import android.content.SharedPreferences;

import com.evvinex.caredroid.CareDroidAuthorities;

/**
 * Debug parameters kept in their own shared preferences.
 */
public class DebugPrefs {

	private static final String prefsName = CareDroidAuthorities.getName("debug_app_params");
	/**
	 * One lock guards both the creation of the singleton and every read or editor call below.
	 */
	private static final Object lock = new Object();
	/**
	 * Stays null until the first getInstance call, which is why getExistingInstance can return
	 * null.
	 */
	private static DebugPrefs instance = null;

	private static final String DEBUG_FRAGMENTS = "DEBUG_FRAGMENTS";
	private static final String AUTO_FOCUS = "AUTO_FOCUS";
	private static final String AUTO_FOCUS_INTERVAL_MS = "AUTO_FOCUS_INTERVAL_MS";
	private static final String ENABLE_CONTINUOUS_FOCUS = "ENABLE_CONTINUOUS_FOCUS";
	private static final String ENABLE_EXPOSURE = "ENABLE_EXPOSURE";
	private static final String ENABLE_FOCUS_AREA = "ENABLE_FOCUS_AREA";
	private static final String ENABLE_METERING = "ENABLE_METERING";
	private static final String METERING_AREA_PER_1000 = "METERING_AREA_PER_1000";
	private static final String TIME_CURRENT_VS_ELAPSED = "TIME_CURRENT_VS_ELAPSED";


	private SharedPreferences preferences;

	private DebugPrefs(final Context context) {
		preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		initDefaults(preferences);
	}


	/**
	 * Only the Context passed on the first call binds the preferences file; later calls ignore
	 * their argument.
	 */
	public static DebugPrefs getInstance(final Context context) {
		synchronized (lock) {
			if (instance == null) {
				instance = new DebugPrefs(context);
			}
		}
		return instance;
	}


	/**
	 * Used to quickly retrieve an existing instance of the DebugPrefs
	 *
	 * @return An instance of DebugPrefs or null if it hasn't been instantiated yet.
	 */
	public static DebugPrefs getExistingInstance() {
		synchronized (lock) {
			return instance;
		}
	}


	/**
	 * Writes only keys not yet present, so values changed earlier survive; all defaults are
	 * committed in one asynchronous apply.
	 */
	private static void initDefaults(final SharedPreferences preferences) {
		final SharedPreferences.Editor editor = preferences.edit();
		if (!preferences.contains(DEBUG_FRAGMENTS)) {
			editor.putBoolean(DEBUG_FRAGMENTS, false);
		}
		if (!preferences.contains(AUTO_FOCUS)) {
			editor.putBoolean(AUTO_FOCUS, true);
		}
		if (!preferences.contains(AUTO_FOCUS_INTERVAL_MS)) {
			editor.putInt(AUTO_FOCUS_INTERVAL_MS, 3500);
		}
		if (!preferences.contains(ENABLE_CONTINUOUS_FOCUS)) {
			editor.putBoolean(ENABLE_CONTINUOUS_FOCUS, false);
		}
		if (!preferences.contains(ENABLE_METERING)) {
			editor.putBoolean(ENABLE_METERING, false);
		}
		if (!preferences.contains(ENABLE_FOCUS_AREA)) {
			editor.putBoolean(ENABLE_FOCUS_AREA, false);
		}
		if (!preferences.contains(METERING_AREA_PER_1000)) {
			editor.putInt(METERING_AREA_PER_1000, 50);
		}
		if (!preferences.contains(ENABLE_EXPOSURE)) {
			editor.putBoolean(ENABLE_EXPOSURE, false);
		}
		if (!preferences.contains(TIME_CURRENT_VS_ELAPSED)) {
			editor.putLong(TIME_CURRENT_VS_ELAPSED, 0);
		}
		editor.apply();
	}


	/**
	 * System used to access preferences to store the parameters listed in this class
	 * and handled the same way.
	 */
	public final SharedPreferences.Editor edit() {
		// The lock covers only obtaining the editor; the puts made through it and their commit
		// happen outside it.
		synchronized (lock) {
			return preferences.edit();
		}
	}


	/**
	 * A key missing from the file reads as 0, 0L or false; after seeding, the nine known keys
	 * return their defaults instead.
	 */
	public final int getInt(final String key) {
		synchronized (lock) {
			return preferences.getInt(key, 0);
		}
	}


	public final long getLong(final String key) {
		synchronized (lock) {
			return preferences.getLong(key, 0L);
		}
	}


	public final boolean getBoolean(final String key) {
		synchronized (lock) {
			return preferences.getBoolean(key, false);
		}
	}


	/**
	 * Clearing and reseeding are two separate applies, so afterwards every known key holds its
	 * default; this method does not take the lock.
	 */
	public final void reset() {
		preferences.edit().clear().apply();
		initDefaults(preferences);
	}


	/**
	 * A missing key counts from 0, so the first call stores 1; e.g. a stored 4 becomes 5.
	 */
	public final void incrementCount(final String key) {
		final int count = getInt(key) + 1;
		edit().putInt(key, count).apply();
	}

}
