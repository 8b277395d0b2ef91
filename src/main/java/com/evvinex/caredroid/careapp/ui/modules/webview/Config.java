/*
 * Module configuration for the web view module: registers it under the name "web_view", hides the
 * main toolbar, reports no analytics type and sets the position to -1.
 */
package com.evvinex.caredroid.careapp.ui.modules.webview;

import android.content.Context;

import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

public class Config extends ModuleConfig {

    public Config(Context context) {
        super(context);
        mPosition   = -1;
    }

    @Override
    public boolean showMainToolbar() {
        return false;
    }

    @Override
    public String getAnalyticsType() {
        return null;
    }

    @Override
    public String getName() {
        return "web_view";
    }
}
