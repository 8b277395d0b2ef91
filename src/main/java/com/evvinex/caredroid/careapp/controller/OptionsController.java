package com.evvinex.caredroid.careapp.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidAuthorities;
import com.evvinex.caredroid.careapp.model.Options;

/**
 * Stores server-provided user options in private preferences.
 */
public class OptionsController {
private static final String tag = OptionsController.class.getSimpleName();
private static OptionsController instance;
private static final Object lock = new Object();
private static final String prefsName = CareDroidAuthorities.getName("options");
private static final String snoozeIntervalKey = Authorities.keyName(OptionsController.tag, "notificationSnoozeInterval");
private final SharedPreferences prefs;

/**
 * Not synchronized, unlike the other controllers; concurrent first calls could create two
 * instances.
 */
public static OptionsController createInstance(Context context) {
    if (instance == null) {
        instance = new OptionsController(context);
    }
    return instance;
}

static public OptionsController getInstance() {
    synchronized (lock) {
        if (instance == null) {
            throw new IllegalStateException("Call createInstance() first");
        }
        return instance;
    }
}

/**
 * Note: The constructor is private because we use the singleton implementation.
 */
private OptionsController(Context context) {
    prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
}

/**
 * Stores the notification snooze interval of the given options, if any.
 *
 * @param optionsNullObj: Options object to store, may be null
 */
public final void saveOptions(Options optionsNullObj) {
    // A null options object is ignored and leaves the previously stored interval in place.
    if (optionsNullObj != null) {
        prefs.edit()
                .putInt(snoozeIntervalKey, optionsNullObj.mNotificationSnoozeInterval)
                .apply();
    }
}


// --------------------------------------------------------------------------------------------
// notification snooze key + with predefined default value

/**
 * Get the notification snooze interval
 */
public final int getNotificationSnoozeInterval() {
    // Returns 0 when no interval has ever been saved.
    return prefs.getInt(snoozeIntervalKey, 0);
}

// --------------------------------------------------------------------------------------------

}
