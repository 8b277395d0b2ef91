/*
 * Configures the all-contacts module for the ModuleConfig framework with fixed names, resources, a
 * content type and menu flags. It overrides neither getModuleSettings nor getTheme, so both come
 * from ModuleConfig.
 */
package com.evvinex.caredroid.careapp.ui.modules.allcontacts;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

public class Config extends ModuleConfig {

    public Config(final Context context) {
        super(context);
        // Sets position 2, one above the value 1 that the all-calendars config sets.
        mPosition = 2;
    }

    @Override
    public String getName() {
        return "all_contacts";
    }

    @Override
    public String getTitle() {
        return mContext.getString(R.string.module_title_all_contacts);
    }

    @Override
    public Drawable getIcon() {
        return mResources.getDrawable(R.drawable.ic_menu_allcontacts);
    }

    /**
     * Get the analytics type of this module.
     *
     * @return The analytics type of this module.
     */
    @Override
    public String getAnalyticsType() {
        return "Contact";
    }

    @Override
    public Class getModelClass() {
        return Contact.class;
    }

    @Override
    public int getContentType() {
        return 3;
    }

    @Override
    public boolean showsInMainMenu() {
        return false;
    }

    @Override
    public boolean showsInEveryoneMenu() {
        // As with the all-calendars module, this lists the module in the everyone menu only and
        // not in the main menu.
        return true;
    }
}
