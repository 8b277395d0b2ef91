/*
 * Configures the medications module and shows it in the main menu. It owns one
 * MedicationLocalSettings that is shared with the resolvers it registers. bindUris gives each of
 * the three resolvers this config, so MedicationAddResolver can read these settings through
 * getModuleSettings.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings;
import com.evvinex.caredroid.careapp.ui.voice.gast.speech.voiceaction.VoiceAction;
import com.evvinex.caredroid.careapp.ui.voice.gast.speech.voiceaction.VoiceActionExecutor;

public class Config extends ModuleConfig {

    /**
     * This value is the module name, the key for the local settings and the path segment that
     * resolved URIs target.
     */
    public static final String CIURI_MEDICATIONS = "medications";

    private final MedicationLocalSettings mSettings;
    private VoiceAction mVoiceAction;

    public Config(Context context) {
        super(context);
        // Overrides the position field inherited from ModuleConfig.
        mPosition = 6;
        // The settings are created once per config. getModuleSettings hands out this instance, and
        // MedicationAddResolver casts it to MedicationLocalSettings.
        mSettings = new MedicationLocalSettings(context, CIURI_MEDICATIONS);
    }

    @Override
    public String getAnalyticsType() {
        return "Medication";
    }

    @Override
    public String getName() {
        return CIURI_MEDICATIONS;
    }

    @Override
    public Class getModelClass() {
        return Medication.class;
    }

    @Override
    public int getContentType() {
        return 2;
    }

    @Override
    public boolean showsInMainMenu() {
        return true;
    }

    @Override
    public String getTitle() {
        return mContext.getString(R.string.module_title_medications);
    }

    @Override
    public Drawable getIcon() {
        return mResources.getDrawable(R.drawable.ic_menu_medications);
    }

    @Override
    public ModuleLocalSettings getModuleSettings() {
        return mSettings;
    }

    @Override
    public VoiceAction getVoiceAction(VoiceActionExecutor executor) {
        return mVoiceAction;
    }

    @Override
    public void bindUris(ModuleCiuriMatcher ciuriMatcher) {
        // Each resolver is registered under its own URI constant and given this config.
        ciuriMatcher.addURI(MedicationsResolver.MEDICATIONS_URI, new MedicationsResolver(mContext, this));
        ciuriMatcher.addURI(MedicationsViewerResolver.MEDICATIONS_URI, new MedicationsViewerResolver(mContext, this));
        ciuriMatcher.addURI(MedicationAddResolver.MEDICATION_ADD_URI, new MedicationAddResolver(mContext, this));
    }

    @Override
    public Integer[] getSyncContentTypes() {
        // A new array is built on each call, so callers may change the result without affecting
        // later calls.
        return new Integer[]{11, 2, 50, 25};
    }
}
