package com.evvinex.caredroid;

import android.net.Uri;

/**
 * The app's authorities: the content provider's URI (CareAppProvider), the base of the module URIs,
 * and the names of its preference files and account data.
 */
public final class CareDroidAuthorities {

    public static final String PACKAGE = Authorities.PREFIX;

    /** Authority of CareAppProvider, as its URI matcher and the manifest name it. */
    public static final String CONTENT_AUTHORITY = PACKAGE + ".aarp.rx.content";

    public static final Uri CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * The same Uri object as CONTENT_URI, under a second name.
     */
    public static final Uri contentUri = CONTENT_URI;

    /** Base of the in-app module URIs: caredroid://&lt;package&gt;.module/... */
    public static final Uri caredroidUri = Uri.parse("caredroid://" + PACKAGE + ".module");

    /** Account user-data key of the sync markers. */
    public static final String markerPrefix = PACKAGE + ".sync.markers";

    private CareDroidAuthorities() {
    }

    /**
     * A name in the app's namespace, e.g. for a SharedPreferences file.
     */
    public static String getName(final String name) {
        // The same form as Authorities.buildKey(name). For example, getName("prefs") gives PACKAGE
        // + ".prefs".
        return PACKAGE + "." + name;
    }
}
