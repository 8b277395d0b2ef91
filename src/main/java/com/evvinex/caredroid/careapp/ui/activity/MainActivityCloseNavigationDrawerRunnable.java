/*
 * A Runnable that, when run, asks the MainActivity it holds to close its navigation drawer.
 */
package com.evvinex.caredroid.careapp.ui.activity;

class MainActivityCloseNavigationDrawerRunnable implements Runnable {

    private MainActivity activity;

    MainActivityCloseNavigationDrawerRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.closeNavigationDrawer();
    }
}
