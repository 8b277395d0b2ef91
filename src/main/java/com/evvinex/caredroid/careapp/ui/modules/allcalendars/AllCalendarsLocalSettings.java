/*
 * Holds the local settings for the all-calendars module and ties one feature to version code
 * 24000, both when the settings are built and when they are updated between two versions.
 */
package com.evvinex.caredroid.careapp.ui.modules.allcalendars;

import android.content.Context;

import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;

/**
 * Specific all calendar module settings.
 */
class AllCalendarsLocalSettings extends ModuleLocalSettings {

    /**
     * Simple tag for debug purposes.
     */
    private static final String TAG = AllCalendarsLocalSettings.class.getSimpleName();

    /*************************************************************************************************/

    public AllCalendarsLocalSettings(final Context context, final String moduleTag) {
        super(context, moduleTag);

        // Passes the installed app version code, read without throwing by
        // PlatformUtils.getVersionCodeSilently, along with the same 24000 threshold that update
        // checks.
        introducesFeature(PlatformUtils.getVersionCodeSilently(context), 24000);
    }

    @Override
    public void update(final int oldVersion, final int newVersion) {
        // The base update runs first, so its own version handling is done before the feature
        // check.
        super.update(oldVersion, newVersion);

        isUpdatingToIncludeNewFeature(oldVersion, newVersion, 24000);
    }
}
