// Stand-in for the Microblink scanning SDK (not served by any registry): the language of the SDK's texts, here the device's.
package com.microblink.locale;

import android.content.res.Resources;

public final class LanguageUtils {
    private LanguageUtils() {
    }

    /** Applies the SDK's language to the resources (the device's language: nothing to change). */
    public static void setLanguageConfiguration(Resources resources) {
    }
}
