/*
 * Names the settings path and maps its reply, an array under the settings key, to a single
 * Settings object.
 */
package com.evvinex.caredroid.careapp.service.api.contract;

import com.evvinex.caredroid.careapp.model.Settings;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Contract class for settings endpoint.
 */
public class SettingsContract {

    public static final String ENTITY_PATH_SETTINGS = "settings";


    public static class Response {

        @SerializedName(ENTITY_PATH_SETTINGS)
        private List<Settings> mSettings;

        public Settings getSettings() {
            // First element wins: [a, b] gives a, while an empty or missing array gives null.
            return mSettings != null && mSettings.size() > 0 ? mSettings.get(0) : null;
        }
    }
}
