/*
 * Describes the web flow module to the module system: it identifies itself as web_flow, stays out
 * of the main menu, reports no title, analytics type or icon, and uses the default CareDroid
 * theme.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.web;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

public class Config extends ModuleConfig {

    public Config(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return "web_flow";
    }

    @Override
    public boolean showsInMainMenu() {
        return false;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getAnalyticsType() {
        return null;
    }

    @Override
    public Drawable getIcon() {
        return null;
    }

    @Override
    public CareDroidTheme.Theme getTheme() {
        return CareDroidTheme.getInstance().getDefaultTheme();
    }

    @Override
    public int getPosition() {
        // Integer.MAX_VALUE is the largest int, so no other module can report a later position
        // than this one.
        return Integer.MAX_VALUE;
    }

}
