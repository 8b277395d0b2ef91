/*
 * Module configuration for the home screen, built on ModuleConfig. It fixes the name, title, icon
 * and header placement, and it hides the main toolbar. It owns the module's HomeLocalSettings and
 * registers a NotificationsResolver for its URI with the module URI matcher.
 */
package com.evvinex.caredroid.careapp.ui.modules.home;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

public class Config extends ModuleConfig {

    protected final static String CIURI_NOTIFICATIONS = "notifications";

    private final HomeLocalSettings mHomeLocalSettings;

    public Config(Context context) {
        super(context);
        // Sets the position inherited from ModuleConfig to -1 for this module.
        mPosition = -1;
        // The settings are created once, under the same "home" key that getName() returns, and
        // shared by every getModuleSettings() call.
        mHomeLocalSettings = new HomeLocalSettings(context, "home");
    }

    @Override
    public String getName() {
        return "home";
    }

    @Override
    public boolean showsInMainMenu() {
        return true;
    }

    @Override
    public String getTitle() {
        return mResources.getString(R.string.module_home_title);
    }

    @Override
    public Drawable getIcon() {
        return mResources.getDrawable(R.drawable.ic_menu_home);
    }

    @Override
    public String getAnalyticsType() {
        // Null means this module reports no analytics type.
        return null;
    }

    @Override
    public RelativePosition getRelativePosition() {
        return RelativePosition.HEADER;
    }

    @Override
    public HomeLocalSettings getModuleSettings() {
        return mHomeLocalSettings;
    }

    @Override
    public boolean showMainToolbar() {
        return false;
    }

    @Override
    public void bindUris(ModuleCiuriMatcher matcher) {
        // The resolver receives this config as well as the context, so it can reach the module's
        // settings.
        matcher.addURI(NotificationsResolver.URI, new NotificationsResolver(mContext, this));
    }

}
