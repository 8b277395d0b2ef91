// Stand-in for the Microblink scanning SDK (not served by any registry): the settings of one recognizer.
package com.microblink.recognizers.settings;

import android.os.Parcelable;

public abstract class RecognizerSettings implements Parcelable {
    /** Whether this recognizer scans only in landscape. */
    public boolean requiresLandscapeMode() {
        return false;
    }
}
