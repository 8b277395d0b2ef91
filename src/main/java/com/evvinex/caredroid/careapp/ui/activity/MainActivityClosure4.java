package com.evvinex.caredroid.careapp.ui.activity;

class MainActivityClosure4 implements Runnable {

    private MainActivity activity;

    MainActivityClosure4(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.closeNavigationDrawer();
    }
}
