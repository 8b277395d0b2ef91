/*
 * Switches the selected person to the one named in the URI, syncs that person if needed, and then
 * resolves the URI as a module action.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;

class MainActivitySelectBelovedRunnable implements Runnable {

    private MainActivity activity;
    private Uri uri;

    MainActivitySelectBelovedRunnable(MainActivity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public void run() {
        // update the selected Person
        activity.mSelectedPersonId = ModuleUri.getPersonId(uri);
        // The id is set first so both the sync check and the module action see the newly selected
        // person.
        activity.syncBelovedIfNeeded();

        // start URI resolving
        activity.onModuleActionAsked(uri);
    }
}
