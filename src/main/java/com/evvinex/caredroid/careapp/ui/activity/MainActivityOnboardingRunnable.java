/*
 * Starts onboarding when the check object says it should launch or an AARP migration is flagged,
 * and never on a destroyed activity. It builds the onboarding module URI from the current user's
 * local id and passes it to onModuleActionAsked.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.modules.flow.FlowResolver;

class MainActivityOnboardingRunnable implements Runnable {

    private MainActivity activity;

    MainActivityOnboardingRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // trigger onboarding, if needed
        if ((activity.mCheckStartOnboardingFlow.shouldLaunch() || activity.mAarpMigration) && !activity.isDestroyed()) {
            // start onboarding flow
            final long localId = activity.mCheckStartOnboardingFlow.getUser().getLocalId();
            // A migration picks the AARP onboarding URI; otherwise the regular onboarding URI is
            // used for the same local id.
            final Uri uri;
            if (!activity.mAarpMigration) {
                uri = FlowResolver.generateMakeOnboardingModuleUri(localId);
            } else {
                uri = FlowResolver.generateMakeAarpOnboardingModuleUri(localId);
            }
            activity.onModuleActionAsked(uri);
        }
    }
}
