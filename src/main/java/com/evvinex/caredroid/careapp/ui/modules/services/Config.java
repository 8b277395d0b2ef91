/*
 * Configuration for the "services" module: sets the inherited mPosition to -1, names the module
 * "services" and returns a null analytics type.
 */
package com.evvinex.caredroid.careapp.ui.modules.services;

import android.content.Context;

import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

public class Config extends ModuleConfig {
	public Config(Context context) {
		super(context);
        mPosition = -1;
	}

	@Override
	public String getName() {
		return "services";
	}

    @Override
    public String getAnalyticsType() {
        return null;
    }
}
