/*
 * Describes the module shown when there is no cared-for person, giving it the name the module
 * fragment annotation looks up and no analytics type.
 */
package com.evvinex.caredroid.careapp.ui.modules.nocarezone;

import android.content.Context;

import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

public class Config extends ModuleConfig {
    public Config(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        // Must match the name in NoEvviNexFragment's ModuleFragment annotation.
        return "no_evvinex";
    }

    @Override
    public String getAnalyticsType() {
        return null;
    }
}
