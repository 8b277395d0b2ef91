/*
 * Describes the contacts map module to the module framework. It gives a fixed name, analytics
 * label, content type and model class, sets its position, keeps the module out of the main menu
 * and reads its title from string resources.
 */
package com.evvinex.caredroid.careapp.ui.modules.contactsmap;

import android.content.Context;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

public class Config extends ModuleConfig {

    @Override
    public String getAnalyticsType() {
        return "Contact Map";
    }

    public Config(final Context context) {
        super(context);
        mPosition = 9;
    }

    @Override
    public String getName() {
        return "contacts_map";
    }

    @Override
    public Class getModelClass() {
        return Contact.class;
    }

    @Override
    public int getContentType() {
        return 49;
    }

    @Override
    public boolean showsInMainMenu() {
        return false;
    }

    @Override
    public String getTitle() {
        // The title is read through the context held by the base class, so it follows the app's
        // current resource configuration.
        return mContext.getString(R.string.module_title_contacts_map);
    }
}
