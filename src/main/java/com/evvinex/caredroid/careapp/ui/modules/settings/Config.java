/*
 * Settings module configuration: it names the module "settings", uses the default theme, reports
 * no analytics type, and registers a SettingsResolver, built with the context and this config,
 * under the settings URI.
 */
package com.evvinex.caredroid.careapp.ui.modules.settings;

import android.content.Context;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

public class Config extends ModuleConfig {

    protected static final String CIURI_SETTINGS = "settings";

    public Config(final Context context) {
        super(context);
    }

    @Override
    public String getAnalyticsType() {
        // Null means no analytics type is reported for this module.
        return null;
    }

    @Override
    public String getName() {
        return CIURI_SETTINGS;
    }

    @Override
    public CareDroidTheme.Theme getTheme() {
        return CareDroidTheme.getInstance().getDefaultTheme();
    }

    @Override
    public void bindUris(ModuleCiuriMatcher matcher) {
        // The resolver gets this config along with the context, so it can read the module's name
        // and theme.
        matcher.addURI(SettingsResolver.SETTINGS_URI, new SettingsResolver(mContext, this));
    }
}
