/*
 * Keeps a sorted map of identifiers and custom values and appends it to every report written to
 * the Android log. The setters write into this one shared map, where a null value removes the key,
 * and clearIdentifiers drops the three fixed ids. Each report method goes through one of the two
 * report overloads, which append values() to the message.
 */
package com.evvinex.caredroid;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * The app's bug reports: each report goes to the log with the identifiers and custom values set so
 * far (user, analytics and push ids, device info), so a log holds what a report needs.
 */
public final class CareDroidBugReport {

    private static final String TAG = "CareDroidBugReport";

    /**
     * TreeMap keeps the keys sorted, so values print in key order; every read and write locks on
     * this map itself.
     */
    private static final Map<String, String> sValues = new TreeMap<>();

    private static final String USER_ID = "user_id";
    private static final String ANALYTICS_ID = "analytics_id";
    private static final String GCM_REGISTRATION_ID = "gcm_registration_id";

    private CareDroidBugReport() {
    }

    // ------------------------------------------------------------------------
    // IDENTIFIERS
    // ------------------------------------------------------------------------

    public static void setUserIdentifier(final String userId) {
        setCustomString(USER_ID, userId);
    }

    public static void setAnalyticsId(final String analyticsId) {
        setCustomString(ANALYTICS_ID, analyticsId);
    }

    public static void setGcmRegistrationId(final String registrationId) {
        setCustomString(GCM_REGISTRATION_ID, registrationId);
    }

    /** Forgets the user, analytics and push ids, e.g. on sign out. */
    public static void clearIdentifiers() {
        synchronized (sValues) {
            sValues.remove(USER_ID);
            sValues.remove(ANALYTICS_ID);
            sValues.remove(GCM_REGISTRATION_ID);
        }
    }

    public static void setCustomString(final String key, final String value) {
        synchronized (sValues) {
            // A null value removes the key instead of being stored, so a cleared value drops out
            // of later reports.
            if (value == null) {
                sValues.remove(key);
            } else {
                sValues.put(key, value);
            }
        }
    }

    public static void removeCustomString(final String key) {
        setCustomString(key, null);
    }

    // ------------------------------------------------------------------------
    // REPORTS
    // ------------------------------------------------------------------------

    public static void report(final String tag, final String message) {
        // Without a throwable the report is a warning; e.g. after setUserIdentifier("42"),
        // report("Tag", "failed") logs "failed {user_id=42}".
        Log.w(tag, message + values());
    }

    public static void report(final String tag, final String message, final Throwable throwable) {
        // With a throwable the report is logged as an error, together with its stack trace.
        Log.e(tag, message + values(), throwable);
    }

    public static void reportMessage(final String tag, final String message) {
        report(tag, message);
    }

    public static void reportWithException(final String tag, final String message, final Throwable throwable) {
        report(tag, message, throwable);
    }

    public static void logException(final String tag, final String message, final Throwable throwable) {
        report(tag, message, throwable);
    }

    public static void reportException(final Throwable throwable) {
        // Logs under this class's tag, with the throwable's string form as the message; a null
        // throwable gives the message "null".
        report(TAG, String.valueOf(throwable), throwable);
    }

    private static String values() {
        synchronized (sValues) {
            // An empty map adds nothing; otherwise it adds a space and the map's {key=value, ...}
            // form.
            return sValues.isEmpty() ? "" : " " + sValues;
        }
    }
}
