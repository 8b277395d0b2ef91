/*
 * Keeps calendar module preferences on top of ModuleLocalSettings, mainly a boolean for whether
 * the empty-state notice was acknowledged; it starts false and markEmptyStateGotIt sets it true.
 */
package com.evvinex.caredroid.careapp.ui.modules.calendar;

import android.content.Context;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;

class CalendarLocalSettings extends ModuleLocalSettings {

    /** TAG management **/
    private static final String TAG = CalendarLocalSettings.class.getSimpleName();

    /** Key of the empty state acknowledgement **/
    private static final String EMPTY_STATE_GOT_IT_KEY = Authorities.keyName(TAG, "emptyStateGotIt");

    public CalendarLocalSettings(Context context, String moduleName) {
        super(context, moduleName);
        introducesFeature(PlatformUtils.getVersionCodeSilently(context), 23100);

        // Seeding only when the key is absent keeps an acknowledgement stored on an earlier launch
        // from being reset to false.
        if(!contains(EMPTY_STATE_GOT_IT_KEY)) {
            putBoolean(EMPTY_STATE_GOT_IT_KEY, false);
        }
    }

    @Override
    public void update(int lastVersionCode, int newVersionCode) {
        super.update(lastVersionCode, newVersionCode);
        // Passes the same 23100 as the constructor, so change both together.
        isUpdatingToIncludeNewFeature(lastVersionCode, newVersionCode, 23100);
    }

    public final boolean isEmptyStateGotIt() {
        return getBoolean(EMPTY_STATE_GOT_IT_KEY);
    }

    public final void markEmptyStateGotIt() {
        putBoolean(EMPTY_STATE_GOT_IT_KEY, true);
    }
}
