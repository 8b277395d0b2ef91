/*
 * Configures the profile module: it names it "profile", reports Contact as its model class and
 * "Profile" as its analytics type. It also registers a ProfileResolver for the profile link
 * pattern in the matcher it is given.
 */
package com.evvinex.caredroid.careapp.ui.modules.home.profile;

import android.content.Context;

import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

public class Config extends ModuleConfig {

    //region Internal
    protected static final String CIURI_PROFILE = "profile";
    //endregion

    //region Constructor
    public Config(Context context) {
        super(context);
    }
    //endregion

    //region Override methods
    @Override
    public Class getModelClass() {
        return Contact.class;
    }

    @Override
    public String getAnalyticsType() {
        return "Profile";
    }

    @Override
    public String getName() {
        return CIURI_PROFILE;
    }

    @Override
    public void bindUris(ModuleCiuriMatcher uriMatcher) {
        // The resolver gets the context and this config, so the matcher maps PROFILE_URI to a
        // resolver tied to this module.
        uriMatcher.addURI(ProfileResolver.PROFILE_URI, new ProfileResolver(mContext, this));
    }
    //endregion
}
