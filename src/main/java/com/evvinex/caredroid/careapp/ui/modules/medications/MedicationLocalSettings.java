package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.content.Context;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;

/**
 * Per-account preferences for the medication module; the constructor seeds defaults so the
 * getInt() reads below find a stored value.
 */
public class MedicationLocalSettings extends ModuleLocalSettings {

    /*
     * ===========================================================================================
     * Constants
     * ===========================================================================================
     */

    /**
     * Prefix for the keys
     */
    private static final String TAG = MedicationLocalSettings.class.getSimpleName();

    /**
     * Version code where the medications autocomplete feature is introduced
     */
    private static final int VERSION_MEDICATIONS_AUTOCOMPLETE = 22000;

    /**
     * Version code where the medications reminders feature is introduced
     */
    private static final int VERSION_MEDICATIONS_REMIMDERS = 30000;

    /**
     * Key to hold whether or not the help card has been activated
     */
    private static final String KEY_ACTIVE_HELP_CARD_ACTIVATED = Authorities.makeKey(TAG, "activeHelpCardActivated");

    /**
     * Key to hold whether or not last creation used manual entry
     */
    private static final String KEY_LAST_TYPE_IT_MANUALLY = Authorities.makeKey(TAG, "typeItManually");

    /**
     * Key to hold whether or not that camera is or not available on this device
     */
    private static final String KEY_CAMERA_NOT_AVAILABLE = Authorities.makeKey(TAG, "camera_not_available");

    /**
     * Key to hold how many time tabs have been shown
     */
    private static final String KEY_DAILY_SCHEDULE_TABS_TIMES_SHOWN = Authorities.makeKey(TAG, "daily_schedule_tabs");

    /**
     * Key to store the last view index selected by the user
     */
    private static final String KEY_LAST_VIEW_INDEX = Authorities.makeKey(TAG, "lastViewIndex");

    /**
     * Index of active view
     */
    public static final int VIEW_INDEX_ACTIVE = 0;

    /**
     * Key to store how many meds the user has already added
     */
    private static final String KEY_NUM_MEDS_ADDED = Authorities.makeKey(TAG, "numMedsAdded");

    /**
     * Key to store the last selected reminder
     */
    @Deprecated
    private static final String KEY_LAST_SELECTED_REMINDER = Authorities.makeKey(TAG, "lastSelectedReminder");

    /*
     * ===========================================================================================
     * Constructor
     * ===========================================================================================
     */

    public MedicationLocalSettings(Context context, String accountEmail) {
        super(context, accountEmail);

        // putValues() runs only when this build is the one that introduced reminders; it currently
        // stores nothing.
        int versionCode = PlatformUtils.getVersionCodeSilently(context);
        if (introducesFeature(versionCode, VERSION_MEDICATIONS_REMIMDERS)) {
            putValues();
        }

        // Default values for keys not stored yet
        if (!contains(KEY_CAMERA_NOT_AVAILABLE)) {
            putBoolean(KEY_CAMERA_NOT_AVAILABLE, false);
        }

        if (!contains(KEY_DAILY_SCHEDULE_TABS_TIMES_SHOWN)) {
            putInt(KEY_DAILY_SCHEDULE_TABS_TIMES_SHOWN, 0);
        }

        if (!contains(KEY_LAST_VIEW_INDEX)) {
            // A fresh install starts on the active view, index 0.
            putInt(KEY_LAST_VIEW_INDEX, VIEW_INDEX_ACTIVE);
        }

        if (!contains(KEY_NUM_MEDS_ADDED)) {
            putInt(KEY_NUM_MEDS_ADDED, 0);
        }
    }

    /*
     * ===========================================================================================
     * Methods
     * ===========================================================================================
     */

    @Override
    public void update(int from, int to) {
        // Records the autocomplete and reminders versions as new features when an upgrade crosses
        // them, e.g. from 21000 to 30000 crosses both.
        super.update(from, to);
        isUpdatingToIncludeNewFeature(from, to, VERSION_MEDICATIONS_AUTOCOMPLETE);
        isUpdatingToIncludeNewFeature(from, to, VERSION_MEDICATIONS_REMIMDERS);
    }

    public boolean isActiveHelperCardActivated() {
        return getBoolean(KEY_ACTIVE_HELP_CARD_ACTIVATED, false);
    }

    public void setActiveHelperCardActivated(boolean activated) {
        putBoolean(KEY_ACTIVE_HELP_CARD_ACTIVATED, activated);
    }

    public boolean isTypeItManually() {
        return getBoolean(KEY_LAST_TYPE_IT_MANUALLY, false);
    }

    public void setIsTypeItManually(boolean manual) {
        putBoolean(KEY_LAST_TYPE_IT_MANUALLY, manual);
    }

    public void setCameraNotAvailable() {
        putBoolean(KEY_CAMERA_NOT_AVAILABLE, true);
    }

    public boolean isCameraNotAvailable() {
        return getBoolean(KEY_CAMERA_NOT_AVAILABLE, false);
    }

    public int getLastViewIndex() {
        // getInt without a default relies on the constructor having stored VIEW_INDEX_ACTIVE.
        return getInt(KEY_LAST_VIEW_INDEX);
    }

    public void setLastViewIndex(int index) {
        putInt(KEY_LAST_VIEW_INDEX, index);
    }

    public void incrementTimesTabsShown() {
        // Read-then-write with no lock, so two concurrent calls can lose one increment.
        int times = getTimesTabsShown() + 1;
        putInt(KEY_DAILY_SCHEDULE_TABS_TIMES_SHOWN, times);
    }

    public int getTimesTabsShown() {
        return getInt(KEY_DAILY_SCHEDULE_TABS_TIMES_SHOWN);
    }

    private void putValues() {
        // Nothing to do
    }

    public void incrementMedAdded() {
        // Same read-then-write pattern as incrementTimesTabsShown(); starts from the 0 seeded in
        // the constructor.
        int medsAdded = getNumMedsAdded() + 1;
        putInt(KEY_NUM_MEDS_ADDED, medsAdded);
    }

    public int getNumMedsAdded() {
        return getInt(KEY_NUM_MEDS_ADDED);
    }
}
