/*
 * Each of the four WelcomePageSignFragment.Callback methods here has an empty body, so any action,
 * permission, debug-simulator or sign request sent to an instance is silently dropped.
 */
package com.evvinex.caredroid.careapp.ui.welcome;

import com.evvinex.caredroid.careapp.model.base.BaseCredentials;

final class WelcomePageSignFragmentFallbackCallback implements WelcomePageSignFragment.Callback {

    @Override
    public final void onWelcomePageActionAsked(int action) {
    }

    @Override
    public final void onWelcomePageAskPermission() {
    }

    @Override
    public final void onWelcomePageDebugReferralSimulatorAsked() {
    }

    @Override
    public final void onWelcomePageSignAsked(BaseCredentials credentials) {
    }
}
