/*
 * Configures the all-calendars module for the shared ModuleConfig framework. It answers each query
 * with a fixed value, a string or drawable resource, or the default theme. It also returns a
 * settings object that the constructor creates once.
 */
package com.evvinex.caredroid.careapp.ui.modules.allcalendars;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings;

public class Config extends ModuleConfig {

    private final AllCalendarsLocalSettings mSettings;

    public Config(final Context context) {
        super(context);

        // Sets position 1, one below the value 2 that the all-contacts config sets.
        mPosition = 1;
        // The settings tag is the same string that getName returns, so settings and module name
        // stay in step.
        mSettings = new AllCalendarsLocalSettings(context, "all_calendars");
    }

    @Override
    public String getName() {
        return "all_calendars";
    }

    @Override
    public String getTitle() {
        return mContext.getString(R.string.module_title_all_calendar);
    }

    @Override
    public Drawable getIcon() {
        return mResources.getDrawable(R.drawable.ic_menu_calendar);
    }

    /**
     * Get the analytics type of this module.
     *
     * @return The analytics type of this module.
     */
    @Override
    public String getAnalyticsType() {
        return "Calendar event";
    }

    @Override
    public Class getModelClass() {
        return CalendarEvent.class;
    }

    @Override
    public int getContentType() {
        return 25;
    }


    @Override
    public boolean showsInMainMenu() {
        return false;
    }

    @Override
    public boolean showsInEveryoneMenu() {
        // Together with showsInMainMenu, this lists the module in the everyone menu but not in the
        // main menu.
        return true;
    }

    @Override
    public ModuleLocalSettings getModuleSettings() {
        // Returns the same instance built in the constructor on every call, so callers share one
        // settings object.
        return mSettings;
    }

    /**
     * Get the theme fot this module.
     *
     * @return Return the associated theme
     */
    @Override
    public CareDroidTheme.Theme getTheme() {
        // Uses the app-wide default theme from the CareDroidTheme singleton instead of a
        // module-specific one.
        return CareDroidTheme.getInstance().getDefaultTheme();
    }
}
