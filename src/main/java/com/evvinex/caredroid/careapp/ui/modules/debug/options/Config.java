/*
 * Supplies the module configuration for the debug options screen, registering it under the name
 * "debug_options" with no analytics type.
 */
package com.evvinex.caredroid.careapp.ui.modules.debug.options;

import android.content.Context;

import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

public class Config extends ModuleConfig
{
    public Config(Context context)
    {
        super(context);
    }

    @Override
    public String getName()
    {
        return "debug_options";
    }

    @Override
    public String getAnalyticsType()
    {
        return null;
    }
}
