package com.evvinex.caredroid.careapp.ui.activity;

class MainActivityClosure5 implements Runnable {

    private MainActivity activity;

    MainActivityClosure5(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.closeNotificationDrawer();
    }
}
