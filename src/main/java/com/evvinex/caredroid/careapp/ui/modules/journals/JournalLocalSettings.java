/*
 * Ties the journal module's settings to the version code 25000. The constructor passes the
 * installed version code from PlatformUtils to introducesFeature. After the base update, update
 * checks the old-to-new version step against the same threshold through
 * isUpdatingToIncludeNewFeature.
 */
package com.evvinex.caredroid.careapp.ui.modules.journals;

import android.content.Context;

import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;

class JournalLocalSettings extends ModuleLocalSettings {

    private static final String TAG = JournalLocalSettings.class.getSimpleName();

    private static final int FEATURE_INTRODOCER_VERSION_CODE = 25000;

    @Override
    public void update(int oldVersion, int newVersion) {
        super.update(oldVersion, newVersion);
        isUpdatingToIncludeNewFeature(oldVersion, newVersion, FEATURE_INTRODOCER_VERSION_CODE);
    }

    public JournalLocalSettings(Context context, String name) {
        super(context, name);
        final int gameVersion = PlatformUtils.getVersionCodeSilently(context);
        introducesFeature(gameVersion, FEATURE_INTRODOCER_VERSION_CODE);
    }
}
