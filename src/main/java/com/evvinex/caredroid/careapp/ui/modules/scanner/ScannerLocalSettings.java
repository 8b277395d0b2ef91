/*
 * Stores, per user id, whether the scanner's first-use experience is still pending, as booleans in
 * the module's local settings file.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner;

import android.content.Context;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings;

public class ScannerLocalSettings extends ModuleLocalSettings {
    private static final String TAG = ScannerLocalSettings.class.getSimpleName();
    private static final String KEY_FIRST_EXPERIENCE_FOR_ID = Authorities.keyName(TAG, "firstExperience_%d");

    public ScannerLocalSettings(Context context, String filename) {
        super(context, filename);
    }

    /**
     * Defaults to true, so a user with no stored value counts as new.
     */
    public boolean isFirstExperience(long userId) {
        return getBoolean(buildFirstExperienceKey(userId), true);
    }

    public void setFirstExperience(long userId, boolean isFirstExperience) {
        putBoolean(buildFirstExperienceKey(userId), isFirstExperience);
    }

    /**
     * Puts the id in place of the %d in the key pattern, for example 42, so each user gets a
     * separate key.
     */
    private String buildFirstExperienceKey(long userId) {
        return String.format(KEY_FIRST_EXPERIENCE_FOR_ID, userId);
    }

}
