/*
 * Settings for the home module; they add nothing to ModuleLocalSettings and simply pass the
 * context and module name up.
 */
package com.evvinex.caredroid.careapp.ui.modules.home;

import android.content.Context;

import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings;

/**
 * Specific home module settings.
 */
public class HomeLocalSettings extends ModuleLocalSettings {

    public HomeLocalSettings(final Context context, final String moduleName) {
        super(context, moduleName);
    }
}
