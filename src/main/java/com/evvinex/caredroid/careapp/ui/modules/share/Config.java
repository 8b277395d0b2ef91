/*
 * Supplies the share-with module's menu metadata: a fixed position, an analytics type, a name, a
 * title string and an icon, and marks the module as shown in the main menu. Its name "share_with"
 * is the same string the edit fragment is registered under and passes when it asks for the contact
 * picker.
 */
package com.evvinex.caredroid.careapp.ui.modules.share;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

public class Config extends ModuleConfig
{
    //======================================================================================================================
    // Constructor
    //======================================================================================================================

    public Config(Context context)
    {
        super(context);
        // Set after super(context) returns, so this value replaces whatever the base constructor
        // put in the inherited position field.
        mPosition = 4;
    }

    //======================================================================================================================
    // Override
    //======================================================================================================================

    @Override
    public String getAnalyticsType()
    {
        return "Helpers";
    }

    @Override
    public String getName()
    {
        return "share_with";
    }

    @Override
    public boolean showsInMainMenu()
    {
        return true;
    }

    @Override
    public String getTitle()
    {
        return mContext.getString(R.string.module_title_sharewith);
    }

    @Override
    public Drawable getIcon()
    { return mResources.getDrawable(R.drawable.ic_menu_helpers); }
}
