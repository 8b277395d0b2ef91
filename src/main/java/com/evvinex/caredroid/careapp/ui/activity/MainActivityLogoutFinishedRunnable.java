/*
 * Runs once logout has finished: it hides the progress dialog, relaunches LandingActivity through
 * its restart intent, and finishes the main activity.
 */
package com.evvinex.caredroid.careapp.ui.activity;

class MainActivityLogoutFinishedRunnable implements Runnable {

    private MainActivity activity;

    MainActivityLogoutFinishedRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // hide progress
        activity.hideProgressDialog();

        // launch landing
        activity.startActivity(LandingActivity.createRestartLandingIntent(activity));

        // clear this activity
        activity.finish();
    }
}
