/*
 * Describes the adherence module to the module framework: its name, analytics type, a title from
 * resources, AdherenceDataPoint as its model and content type 50. It is hidden from the main menu
 * and the main toolbar.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.content.Context;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

public class Config extends ModuleConfig {

    private final AdherenceLocalSettings mSettings;

    /**
     * @param context The current context
     */
    public Config(Context context) {
        super(context);
        // Built once under the "adherence" key; getModuleSettings returns this same object on
        // every call.
        mSettings = new AdherenceLocalSettings(context, "adherence");
    }

    @Override
    public String getAnalyticsType() {
        return "AdherenceEvent";
    }

    @Override
    public String getName() {
        return "adherence";
    }

    @Override
    public String getTitle() {
        return mContext.getString(R.string.module_title_med_tracking);
    }

    @Override
    public AdherenceLocalSettings getModuleSettings() {
        return mSettings;
    }

    @Override
    public Class getModelClass() {
        return AdherenceDataPoint.class;
    }

    @Override
    public int getContentType() {
        return 50;
    }

    @Override
    public boolean showsInMainMenu() {
        return false;
    }

    @Override
    public boolean showMainToolbar() {
        return false;
    }
}
