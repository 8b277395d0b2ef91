/*
 * A Runnable that shows the MainActivity progress dialog with the logging-out message when run.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import com.evvinex.caredroid.careapp.R;

class MainActivitySigningOutProgressRunnable implements Runnable {

    private MainActivity activity;

    MainActivitySigningOutProgressRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Uses the same showProgressDialog that MainActivityLogoutFinishedRunnable later hides
        // through hideProgressDialog.
        activity.showProgressDialog(false, activity.getString(R.string.logging_out));
    }
}
