/*
 * Navigates the activity to the stored URI, clears the activity's intent data, and then hands the
 * same URI to the main menu as pending.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import android.net.Uri;

class MainActivityNavigateToUriRunnable implements Runnable {

    private MainActivity activity;
    private Uri uri;

    MainActivityNavigateToUriRunnable(MainActivity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public void run() {
        // Intent data is cleared only after navigation, which has already used the URI.
        activity.navigateToUri(uri);

        // clear intent
        activity.clearIntentData();

        // hand the uri to the main menu
        activity.mMainMenu.setPendingUri(uri);
    }
}
