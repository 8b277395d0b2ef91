/*
 * Stores a unit choice per key as an int in private SharedPreferences under keys prefixed with
 * "unit.", where 1 means metric. init must run before getUnit or setUnit, because both use the
 * static prefs it sets; later init calls keep the first instance. When a key has no stored value,
 * the default comes from the device locale's country.
 */
package com.evvinex.caredroid.careapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.evvinex.caredroid.CareDroidAuthorities;

import java.util.Locale;

public final class UnitSystem {

    private static final String PREFS_NAME = CareDroidAuthorities.getName("unit_settings");

    public @interface Unit {}

    private static SharedPreferences prefs;

    public static void init(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
    }

    private static String unitKey(String key) {
        return "unit." + key;
    }

    @Unit
    public static int getUnit(String key) {
        final SharedPreferences preferences = prefs;
        final String unitKey = unitKey(key);
        final String country = Locale.getDefault().getCountry();
        final @Unit int defaultValue;
        if (country != null) {
            // These countries default to the non-metric unit (0), all others to metric (1)
            switch (country) {
                case "US":
                case "LR":
                case "MM":
                    defaultValue = 0;
                    break;
                default:
                    defaultValue = 1;
                    break;
            }
        } else {
            defaultValue = 1;
        }
        // A stored value always overrides the locale default and is returned as stored, even if it
        // is neither 0 nor 1.
        return preferences.getInt(unitKey, defaultValue);
    }

    public static void setUnit(String key, @Unit int value) {
        prefs.edit().putInt(unitKey(key), value).apply();
    }

    public static boolean isMetric(@Unit int unit) {
        return unit == 1;
    }

}
