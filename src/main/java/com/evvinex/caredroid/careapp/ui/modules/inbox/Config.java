package com.evvinex.caredroid.careapp.ui.modules.inbox;

import android.content.Context;

import com.evvinex.caredroid.careapp.model.InboxConversation;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

/**
 * Module config for the inbox ("inbox", the name InboxConversationsFragment and the uris use): its
 * conversations show in the home module's inbox tab, where InboxResolver sends its links.
 */
public class Config extends ModuleConfig {

    public Config(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return INBOX;
    }

    @Override
    public String getAnalyticsType() {
        // No analytics type is reported for this module.
        return null;
    }

    @Override
    public Class getModelClass() {
        // Conversations are this module's model rows.
        return InboxConversation.class;
    }

    @Override
    public int getContentType() {
        // The value the inbox screens sync with.
        return 47;
    }

    @Override
    public void bindUris(ModuleCiuriMatcher matcher) {
        // Inbox links resolve through InboxResolver, which is given this config.
        matcher.addURI(InboxResolver.INBOX_URI, new InboxResolver(mContext, this));
    }
}
