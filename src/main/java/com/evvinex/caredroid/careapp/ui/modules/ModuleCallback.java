/*
 * Lets a module hand a requested action, expressed as a uri, to whatever hosts it.
 */
package com.evvinex.caredroid.careapp.ui.modules;

import android.net.Uri;
import android.util.Log;

public interface ModuleCallback {

    String TAG = ModuleCallback.class.getSimpleName();

    void onModuleActionAsked(Uri uri);

    /**
     * Used where no real callback is set; it only logs a warning.
     */
    final class Fallback implements ModuleCallback {

        public static final ModuleCallback INSTANCE = new Fallback();

        @Override
        public final void onModuleActionAsked(Uri uri) {
            Log.w(TAG, "Fallback: onModuleActionAsked()");
        }
    }
}
