/*
 * Module configuration for the onboarding profile, identified by the name "onboarding_profile" and
 * reporting no analytics type, since getAnalyticsType returns null.
 */
package com.evvinex.caredroid.careapp.ui.modules.onboarding.profile;

import android.content.Context;

import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

public class Config extends ModuleConfig {

    public Config(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return "onboarding_profile";
    }

    @Override
    public String getAnalyticsType() {
        return null;
    }

}
