/*
 * Handles a confirmed logout: it shows the signing-out progress, tracks "Sign out" and sets the
 * sync enforce state to ENFORCE_LOG_OUT. It then either cancels a running sync or, when there is
 * none or no network, posts a cancelled SyncEvent with that same state itself. Either way,
 * listeners receive a cancellation marked as a logout.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import android.content.DialogInterface;

import com.evvinex.caredroid.careapp.controller.NetworkController;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.service.sync.SyncAdapter;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;

class MainActivityLogoutConfirmClickListener implements DialogInterface.OnClickListener {

    private MainActivity activity;

    MainActivityLogoutConfirmClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showSigningOutProgress();
        Analytics.getInstance().trackEvent("Sign out");

        // abort sync if ongoing
        SyncService.setEnforceState(SyncAdapter.EnforceState.ENFORCE_LOG_OUT);
        // Cancelling needs both an ongoing sync and a connection; otherwise the event is posted
        // directly so logout is never left waiting.
        if (SyncService.isSyncing() && NetworkController.getInstance().isConnected()) {
            SyncService.cancelSync(activity);
        } else {
            EventProvider.getBus().post(SyncEvent.cancelled(SyncAdapter.EnforceState.ENFORCE_LOG_OUT));
        }
    }
}
