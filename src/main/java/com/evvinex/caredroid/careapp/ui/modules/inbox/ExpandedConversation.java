package com.evvinex.caredroid.careapp.ui.modules.inbox;

import com.evvinex.caredroid.careapp.model.InboxConversation;
import com.evvinex.caredroid.careapp.model.InboxMessage;

/**
 * One row of the inbox list: a conversation with its latest message, null when it holds none.
 */
public class ExpandedConversation {

    public final InboxConversation mConversation;

    /**
     * Null when the conversation holds no message, so readers must check it.
     */
    public final InboxMessage mLastMessage;

    public ExpandedConversation(InboxConversation conversation, InboxMessage lastMessage) {
        mConversation = conversation;
        mLastMessage = lastMessage;
    }
}
