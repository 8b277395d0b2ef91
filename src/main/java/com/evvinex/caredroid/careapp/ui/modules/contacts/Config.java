/*
 * Describes the contacts module to the module framework: its name, analytics label, model class,
 * content type, position, menu icon and title. It also registers the two resolvers that answer the
 * module's URIs, each given this config.
 */
package com.evvinex.caredroid.careapp.ui.modules.contacts;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

/**
 * Contact module configuration
 */
public class Config extends ModuleConfig {

    protected static final String CIURI_CONTACTS = "contacts";

    public Config(Context context) {
        super(context);
        // Assigned after super(context), so any value the base constructor leaves in mPosition is
        // overwritten.
        mPosition = 5;
    }

    @Override
    public String getAnalyticsType() {
        return "Contact";
    }

    @Override
    public String getName() {
        return CIURI_CONTACTS;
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
        return true;
    }

    @Override
    public Drawable getIcon() {
        return mResources.getDrawable(R.drawable.ic_menu_contacts);
    }

    @Override
    public String getTitle() {
        return mContext.getString(R.string.module_title_contacts);
    }

    @Override
    public void bindUris(ModuleCiuriMatcher uriMatcher) {
        // Both resolvers get mContext and this config, so they answer for the same module
        // instance.
        uriMatcher.addURI(ContactsResolver.CONTACTS_URI,
                new ContactsResolver(mContext, this));
        uriMatcher.addURI(ContactsViewerResolver.CONTACTS_URI,
                new ContactsViewerResolver(mContext, this));
    }
}
