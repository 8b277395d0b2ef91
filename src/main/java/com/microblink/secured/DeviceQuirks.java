package com.microblink.secured;

import android.os.Build;

/**
 * Encapsulates methods which check whether the currently used device has some known problem
 * or quirk.
 */
public final class DeviceQuirks {

    /**
     * Either the brand or the manufacturer matching "Samsung", case-insensitively, is enough. A
     * null value for either field yields false.
     */
    public static boolean isSamsung() {
        return Build.BRAND != null && Build.MANUFACTURER != null && (Build.BRAND.compareToIgnoreCase("Samsung") == 0 || Build.MANUFACTURER.compareToIgnoreCase("Samsung") == 0);
    }

}
