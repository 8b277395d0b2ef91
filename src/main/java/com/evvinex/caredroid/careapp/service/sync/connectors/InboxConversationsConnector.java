/*
 * Syncs a person's inbox conversations through the shared module connector and posts start,
 * finish, failure and entity-gone events. Before a conversation is created on the server,
 * createRemote attaches its earliest message that qualifies, ordered by created_at. Only new
 * messages that are not dirty, draft or being edited qualify. If none qualifies, the message is
 * cleared. The parent's createRemote then sends the conversation.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.InboxConversationsSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.model.InboxConversation;
import com.evvinex.caredroid.careapp.model.InboxMessage;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.InboxMessageDao;
import com.evvinex.caredroid.careapp.service.api.InboxConversationApi;
import com.evvinex.caredroid.careapp.service.executor.exception.NotFoundException;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector;
import com.j256.ormlite.stmt.QueryBuilder;
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;

import java.util.List;
import java.sql.SQLException;

public class InboxConversationsConnector extends BelovedModuleConnector<InboxConversation> {

    private static final String TAG = InboxConversationsConnector.class.getSimpleName();

    public InboxConversationsConnector() {
        // The no-argument constructor passes TRUE_FLAG as resetSyncInfoWhenFullSync.
        this(TRUE_FLAG);
    }

    public InboxConversationsConnector(boolean resetSyncInfoWhenFullSync) {
        super(TAG, new InboxConversationApi(), "person_local_id", resetSyncInfoWhenFullSync);
    }


    @Override
    public final void onSyncStarted(Person entity) {
        EventProvider.getBus().post(InboxConversationsSyncEvent.start(entity.getLocalId()));
    }

    @Override
    public final void onSyncFinished(Person entity) {
        EventProvider.getBus().post(InboxConversationsSyncEvent.finish(entity.getLocalId()));
    }

    @Override
    public final void onSyncFailed(Person entity, Exception exception) {
        Person person = entity;
        EventProvider.getBus().post(InboxConversationsSyncEvent.failed(person.getLocalId(),
                new CareAppException("Error while loading the insurance cards for the id=" + person.getLocalId(), exception)));
    }

    @Override
    public final void onUpdateError(Context context, Content content, Exception exception, InboxConversation entity) {
        // 404 Not found:
        if (exception instanceof NotFoundException) {
            String messageHint = context.getString(R.string.module_inbox_conversation_sync_modification_discards);
            EventProvider.getBus().post(SyncEvent.entityGone(new CareAppException(messageHint)));
        }
    }

    @Override
    public final void onCreateError(Context context, Content content, Exception exception, InboxConversation entity) {

    }

    @Override
    public final void createRemote(Context context, Content content, Session session, SyncParameters params,
                                       Person entity, InboxConversation relatedEntity) throws SQLException, ClientException, ServerException {

        Person person = entity;
        InboxConversation inboxConversation = relatedEntity;

        InboxMessageDao dao = (InboxMessageDao) content.getDao(InboxMessage.class);
        QueryBuilder<InboxMessage, Long> queryBuilder = dao.queryBuilder();

        // Sorted ascending by created_at, so index 0 is the oldest message that passes the filter.
        queryBuilder
                .orderBy("created_at", true)
                .where()
                .eq("conversation_local_id", inboxConversation.getLocalId())
                .and()
                .eq("is_new", Boolean.TRUE)
                .and()
                .eq("is_dirty", Boolean.FALSE)
                .and()
                .eq("is_draft", Boolean.FALSE)
                .and()
                .eq("is_editing", Boolean.FALSE);

        List<InboxMessage> inboxMessages = dao.query(queryBuilder.prepare());

        if (inboxMessages != null && inboxMessages.size() > 0) {
            inboxConversation.mMessage = inboxMessages.get(0);
        } else {
            // Reset to null so a message set on this object earlier is not sent again when none
            // qualifies now.
            inboxConversation.mMessage = null;
        }

        super.createRemote(context, content, session, params, person, inboxConversation);
    }
}
