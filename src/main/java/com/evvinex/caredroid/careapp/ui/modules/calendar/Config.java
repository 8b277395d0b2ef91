/*
 * Describes the calendar module to the module framework: its name, localized title, today-based
 * icon, analytics label, model class, local settings and the address patterns it serves. bindUris
 * hands the matcher two resolvers, one for CalendarResolver's pattern and one for the viewer
 * pattern, and each is built with this config and its context.
 */
package com.evvinex.caredroid.careapp.ui.modules.calendar;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.utils.Calendars;

public class Config extends ModuleConfig {

    protected static final String CIURI_CALENDAR = "calendar";

    /**
     * Built once per config and returned by getModuleSettings; EmptyStateDialogFragment fetches it
     * through ModulesProvider under the name "calendar" and casts it to CalendarLocalSettings, so
     * the name and the type must stay in step with that lookup.
     */
    private final CalendarLocalSettings mSettings;

    public Config(Context context) {
        super(context);

        mPosition = 7;

        mSettings = new CalendarLocalSettings(context, CIURI_CALENDAR);
    }

    @Override
    public String getName() {
        return CIURI_CALENDAR;
    }

    @Override
    public String getTitle() {
        return mContext.getString(R.string.module_title_calendar);
    }

    @Override
    public Drawable getIcon() {
        return Calendars.buildTodayIcon(mContext);
    }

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
    public ModuleLocalSettings getModuleSettings() {
        return mSettings;
    }

    @Override
    public boolean showsInMainMenu() {
        return true;
    }

    @Override
    public void bindUris(ModuleCiuriMatcher matcher) {
        matcher.addURI(CalendarResolver.CALENDAR_URI, new CalendarResolver(mContext, this));
        matcher.addURI(CalendarViewerResolver.CALENDAR_URI, new CalendarViewerResolver(mContext, this));
    }
}
