/*
 * Stores adherence screen preferences through the module settings base: a count of schedule views
 * and a flag for showing the reminders hint. The constructor writes defaults only for missing
 * keys, so values saved earlier persist. The fragment reads the count before incrementing it to
 * decide its bounce and side hint behaviour.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.content.Context;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings;

public class AdherenceLocalSettings extends ModuleLocalSettings {
    private static final String TAG = AdherenceLocalSettings.class.getSimpleName();
    /**
     * Keys are built from this class's simple name, so renaming the class changes the keys and
     * loses saved values.
     */
    private static final String KEY_SHOW_REMINDERS_HINT = Authorities.keyName(TAG, "showRemindersHint");
    private static final String KEY_TIMES_SCHEDULE_VIEWED = Authorities.keyName(TAG, "scheduledViewed");
    /**
     * How many times the schedule is viewed with the pane bouncing.
     */
    public static final int MAX_TIMES_SCHEDULE_VIEWED_HINT = 3;
    public static final int SCHEDULE_VIEWED_EXPAND_COUNT = 1;
    /**
     * The stored view count at which side hints are shown.
     */
    public static final int SCHEDULE_VIEWED_SIDE_HINTS_COUNT = 2;

    public AdherenceLocalSettings(Context context, String prefsName) {
        super(context, prefsName);
        if (!contains(KEY_TIMES_SCHEDULE_VIEWED)) {
            putInt(KEY_TIMES_SCHEDULE_VIEWED, 0);
        }
        if (!contains(KEY_SHOW_REMINDERS_HINT)) {
            putBoolean(KEY_SHOW_REMINDERS_HINT, true);
        }
    }

    public void incrementScheduleViewed() {
        // This read-then-write has no upper limit, so the count keeps growing with every view.
        putInt(KEY_TIMES_SCHEDULE_VIEWED, getInt(KEY_TIMES_SCHEDULE_VIEWED) + 1);
    }

    public int getScheduleViewedCount() {
        return getInt(KEY_TIMES_SCHEDULE_VIEWED);
    }

    public void setShowRemindersHint(boolean show) {
        putBoolean(KEY_SHOW_REMINDERS_HINT, show);
    }

    public boolean shouldShowRemindersHint() {
        return getBoolean(KEY_SHOW_REMINDERS_HINT);
    }
}
