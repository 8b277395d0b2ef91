/*
 * Describes the inbox messages module to the module framework by overriding the ModuleConfig
 * hooks: a fixed module name, no analytics type, InboxMessage as the model class and a fixed
 * content type number. Every getter returns a constant, so none of the values depend on the
 * Context handed to the constructor.
 */
package com.evvinex.caredroid.careapp.ui.modules.inbox.messages;

import android.content.Context;

import com.evvinex.caredroid.careapp.model.InboxMessage;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

public class Config extends ModuleConfig {

    // ====================================================================================================
    // CONSTRUCTOR
    // ====================================================================================================

    public Config(Context context) {
        super(context);
    }

    // ====================================================================================================
    // PUBLIC
    // ====================================================================================================

    @Override
    public String getName() {
        return "inbox_messages";
    }

    @Override
    public String getAnalyticsType() {
        return null;
    }

    @Override
    public Class getModelClass() {
        return InboxMessage.class;
    }

    @Override
    public int getContentType() {
        return 37;
    }

}
