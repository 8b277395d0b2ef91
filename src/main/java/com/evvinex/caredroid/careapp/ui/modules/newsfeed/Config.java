/*
 * Supplies the news feed module's configuration: its registered name "news_feed", a position of -1
 * and no analytics type.
 */
package com.evvinex.caredroid.careapp.ui.modules.newsfeed;

import android.content.Context;

import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

public class Config extends ModuleConfig {

    public Config(Context context) {
        super(context);
        mPosition = -1;
    }

    @Override
    public String getName() {
        return "news_feed";
    }

    @Override
    public String getAnalyticsType() {
        return null;
    }
}
