package com.evvinex.caredroid.careapp.ui.activity;

class MainActivityClosure8 implements Runnable {

    private MainActivity activity;

    MainActivityClosure8(MainActivity activity) {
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
