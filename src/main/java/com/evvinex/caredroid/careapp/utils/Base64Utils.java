package com.evvinex.caredroid.careapp.utils;

import android.util.Base64;

/**
 * Base64 on one line (no line wraps), as used in HTTP headers and URI parameters.
 */
public final class Base64Utils {

    private Base64Utils() {
    }

    public static String encode(final byte[] bytes) {
        // NO_WRAP gives one line with no trailing newline: "Man" encodes as "TWFu".
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static byte[] decode(final String encoded) {
        // Throws IllegalArgumentException on bad padding.
        return Base64.decode(encoded, Base64.NO_WRAP);
    }
}
