/*
 * Shows an available Mixpanel survey for the activity, skipping it when the activity is paused at
 * run time.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import com.evvinex.caredroid.careapp.ui.analytics.Analytics;

class MainActivitySurveyRunnable implements Runnable {

    private MainActivity activity;

    MainActivitySurveyRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Checked when the Runnable runs rather than when it was created, so a pause in between
        // suppresses the survey.
        if (!activity.isPaused()) {
            Analytics.getInstance().getMixPanelApi().getPeople().showSurveyIfAvailable(activity);
        }
    }
}
