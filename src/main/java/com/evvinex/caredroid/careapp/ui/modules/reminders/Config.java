/*
 * Describes the reminders module to the module framework. Its name and title are both "reminders",
 * it reports no analytics type, and it hides the main toolbar; RemindersFragment binds a toolbar
 * of its own.
 */
package com.evvinex.caredroid.careapp.ui.modules.reminders;

import android.content.Context;

import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

public class Config extends ModuleConfig {

    public Config(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return "reminders";
    }

    @Override
    public String getAnalyticsType() {
        return null;
    }

    @Override
    public String getTitle() {
        return "reminders";
    }

    @Override
    public boolean showMainToolbar() {
        return false;
    }
}
