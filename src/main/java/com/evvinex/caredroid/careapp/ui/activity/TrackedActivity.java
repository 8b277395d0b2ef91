/*
 * Base activity that reports each start and stop to both Analytics and ApplicationController, and
 * flushes Analytics on destroy; subclasses get this tracking just by extending it.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import android.support.v4.app.FragmentActivity;

import com.evvinex.caredroid.careapp.controller.ApplicationController;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;

/**
 * Assists in the tracking for applicable activities.
 */
public abstract class TrackedActivity extends FragmentActivity {

    @Override
    protected void onStart() {
        // Tracking calls come before super, so they run ahead of the framework's own start and
        // stop handling.
        Analytics.getInstance().onActivityStart();
        ApplicationController.getInstance().onActivityStarted(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        Analytics.getInstance().onActivityStop();
        ApplicationController.getInstance().onActivityStopped(this);
        super.onStop();
    }

    /**
     * Flush {@link Analytics} when this activity is being destroyed.
     */
    @Override
    protected void onDestroy() {
        Analytics.getInstance().flush();
        super.onDestroy();
    }
}
