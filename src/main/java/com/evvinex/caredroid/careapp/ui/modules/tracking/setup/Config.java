/*
 * Configures the tracking setup module: it reports the name "tracking_setup", position 1 and the
 * analytics type "Tracking", keeps the module out of the main menu, and returns one
 * TrackingLocalSettings created with the context and "tracking".
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.setup;

import android.content.Context;

import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingLocalSettings;

public class Config extends ModuleConfig {

    private TrackingLocalSettings mSettings;

    public Config(Context context) {
        super(context);
        mPosition = 1;
        mSettings = new TrackingLocalSettings(context, "tracking");
    }

    @Override
    public String getName() {
        return "tracking_setup";
    }

    @Override
    public String getAnalyticsType() {
        return "Tracking";
    }

    @Override
    public boolean showsInMainMenu() {
        return false;
    }

    @Override
    public TrackingLocalSettings getModuleSettings() {
        return mSettings;
    }
}
