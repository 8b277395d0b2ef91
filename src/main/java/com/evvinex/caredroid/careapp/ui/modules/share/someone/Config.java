/*
 * Declares the share_with_someone module: Invitation model, content type 7, "Helpers" analytics
 * category, and hidden from the main menu.
 */
package com.evvinex.caredroid.careapp.ui.modules.share.someone;

import android.content.Context;

import com.evvinex.caredroid.careapp.model.Invitation;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

public class Config extends ModuleConfig {

    public Config(Context context) {
        super(context);
    }

    @Override
    public String getAnalyticsType() {
        return "Helpers";
    }

    @Override
    public String getName() {
        // Matches the name in ShareWithSomeoneEditFragment's annotation and in its action URIs.
        return "share_with_someone";
    }

    @Override
    public Class getModelClass() {
        return Invitation.class;
    }

    @Override
    public int getContentType() {
        // Same type as share_with_beloved; the edit fragment syncs it after a save.
        return 7;
    }

    @Override
    public boolean showsInMainMenu() {
        return false;
    }
}
