/*
 * A Runnable that, when run, asks the MainActivity it holds to close its notification drawer.
 */
package com.evvinex.caredroid.careapp.ui.activity;

class MainActivityCloseNotificationDrawerRunnable implements Runnable {

    private MainActivity activity;

    MainActivityCloseNotificationDrawerRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.closeNotificationDrawer();
    }
}
