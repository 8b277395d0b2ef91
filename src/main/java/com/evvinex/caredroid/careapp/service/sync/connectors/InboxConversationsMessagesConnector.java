/*
 * Runs the inbox sync for one person in two stages. First the conversations connector syncs the
 * person's conversations. Then the messages connector runs once for each stored conversation that
 * has a server id and is not a draft, deleted, being edited or new. Both inner connectors are
 * fields, so one instance of each serves every call. Inbox start and finish events surround the
 * work, and any exception ends it with a single failed event. If the person's "inbox" module is
 * disabled, nothing runs.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;
import android.content.SyncResult;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.InboxSyncEvent;
import com.evvinex.caredroid.careapp.model.InboxConversation;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.InboxConversationDao;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseConnector;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

public class InboxConversationsMessagesConnector extends BaseConnector {
    private static final String[] moduleNames = {"conversations"};
    /**
     * Built with TRUE_FLAG and reused by every sync2 call.
     */
    private InboxConversationsConnector conversationsConnector = new InboxConversationsConnector(TRUE_FLAG);
    private InboxMessagesConnector messagesConnector = new InboxMessagesConnector(TRUE_FLAG);

    public InboxConversationsMessagesConnector() {
        super(TRUE_FLAG);
    }

    @Override
    public final String[] getDependencies() {
        return moduleNames;
    }

    @Override
    public final void sync2(Context context, Content content, Session session, SyncParameters syncParams, Object argument, SyncResult syncResult) {
        // argument must be a Person; the cast runs before the try block.
        Person person = (Person) argument;
        try {
            // When the module is off, no event is posted at all, not even start or finish.
            boolean isModuleEnabled = person.isModuleEnabled("inbox");
            if (isModuleEnabled) {
                // Start syncing inbox
                EventProvider.getBus().post(InboxSyncEvent.start(person.getLocalId()));
                // First sync conversations
                conversationsConnector.sync2(context, content, session, syncParams, argument, syncResult);

                // Get all real conversations
                InboxConversationDao conversationDao = (InboxConversationDao) content.getDao(InboxConversation.class);
                QueryBuilder<InboxConversation, Long> conversationQueryBuilder = conversationDao.queryBuilder();
                // isNotNull("id") keeps only conversations the server knows, since messages are
                // fetched by conversation.
                List<InboxConversation> conversations = conversationQueryBuilder.where()
                        .eq("person_local_id", person.getLocalId())
                        .and()
                        .eq("is_draft", Boolean.FALSE)
                        .and()
                        .eq("is_deleted", Boolean.FALSE)
                        .and()
                        .eq("is_editing", Boolean.FALSE)
                        .and()
                        .eq("is_new", Boolean.FALSE)
                        .and()
                        .isNotNull("id")
                        .query();

                // Then sync each of their messages
                if (conversations != null) {
                    for (InboxConversation conversation : conversations) {
                        // The conversation, not the person, is passed as the argument to the
                        // messages connector.
                        messagesConnector.sync2(context, content, session, syncParams, conversation, syncResult);
                    }
                }
                // Finish syncing
                EventProvider.getBus().post(InboxSyncEvent.finish(person.getLocalId()));
            }
        } catch (Exception exception) {
            EventProvider.getBus().post(InboxSyncEvent.failed(person.getLocalId(),
                    new CareAppException("Failed to sync inbox for person", exception)));
        }
    }
}
