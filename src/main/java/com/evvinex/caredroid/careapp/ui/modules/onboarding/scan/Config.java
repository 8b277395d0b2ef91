/*
 * Registers the onboarding scan module under the fixed name onboarding_scan and reports no
 * analytics type.
 */
package com.evvinex.caredroid.careapp.ui.modules.onboarding.scan;

import android.content.Context;

import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

public class Config extends ModuleConfig {
    static final String MODULE_NAME = "onboarding_scan";

    public Config(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @Override
    public String getAnalyticsType() {
        // Null signals that this module has no analytics type.
        return null;
    }
}
