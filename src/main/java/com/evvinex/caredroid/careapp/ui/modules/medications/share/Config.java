/*
 * Describes the medication share previews module to the module framework. It supplies the module's
 * registry name, analytics type, localized title, Medication model class and content type, and
 * keeps the module out of the main menu. Its one URI binding routes the export-all URI to a
 * MedicationShareResolver built with the module's context and this config.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.share;

import android.content.Context;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

/**
 * Config class for the share preview module
 */
public class Config extends ModuleConfig
{

    /**
     * Path segments of the module's URIs; neither is read inside this class.
     */
    public static final String CIURI_MEDICATIONS = "medications";
    public static final String CIURI_EXPORT = "export";

    public Config(Context context)
    {
        super(context);
    }

    @Override
    public String getName()
    {
        return "medications_share_previews";
    }

    @Override
    public String getAnalyticsType()
    {
        return "Medication";
    }

    @Override
    public String getTitle()
    {
        return mResources.getString(R.string.module_medication_share_previews_title);
    }

    @Override
    public boolean showsInMainMenu()
    {
        return false;
    }

    @Override
    public Class getModelClass()
    {
        return Medication.class;
    }

    @Override
    public void bindUris(ModuleCiuriMatcher matcher)
    {
        matcher.addURI(MedicationShareResolver.MEDICATIONS_ALL_EXPORT_CIURI, new MedicationShareResolver(mContext, this));
    }

    @Override
    public int getContentType()
    {
        return 2;
    }

}
