/*
 * Describes the wallet module to the module framework: Card is its model class, "wallet" is its
 * name, and its title comes from a string resource. It is not shown in the main menu and has no
 * analytics type.
 */
package com.evvinex.caredroid.careapp.ui.modules.wallet;

import android.content.Context;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Card;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

public class Config extends ModuleConfig {

    public Config(Context context) {
        super(context);
    }

    @Override
    public Class getModelClass() {
        return Card.class;
    }

    @Override
    public String getName() {
        return "wallet";
    }

    @Override
    public String getTitle() {
        return mResources.getString(R.string.module_insurance_card_previews_title);
    }

    @Override
    public int getContentType() {
        // Same content type number that CardDeleteAction passes to the sync request after a
        // delete.
        return 38;
    }

    @Override
    public boolean showsInMainMenu() {
        return false;
    }

    @Override
    public String getAnalyticsType() {
        return null;
    }

}
