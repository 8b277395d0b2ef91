/*
 * Connects inbox messages to the generic module sync, tying each message to its conversation
 * through the "conversation_local_id" column. The base class's lifecycle callbacks become
 * InboxMessagesSyncEvent calls keyed by the conversation's person local id. A failed sync posts an
 * event that carries both the person and the conversation local ids. An update rejected as not
 * found posts a localized entity-gone event, and create errors are ignored.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.InboxMessagesSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.model.InboxConversation;
import com.evvinex.caredroid.careapp.model.InboxMessage;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.service.api.InboxMessageApi;
import com.evvinex.caredroid.careapp.service.executor.exception.NotFoundException;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.ModuleConnector;

/**
 * Sync connector for the messages of one inbox conversation; every callback takes its
 * InboxConversation and reports progress per person.
 */
public class InboxMessagesConnector extends ModuleConnector<InboxMessage, InboxConversation> {

    private static final String tag = InboxMessagesConnector.class.getSimpleName();

    public InboxMessagesConnector() {
        // The no-argument form delegates with TRUE_FLAG as includeDeleted.
        this(TRUE_FLAG);
    }

    public InboxMessagesConnector(boolean includeDeleted) {
        // Messages are linked to their owner by the "conversation_local_id" column, and
        // includeDeleted is handed to the base class unchanged.
        super(tag, new InboxMessageApi(), "conversation_local_id", includeDeleted);
    }

    @Override
    public final void onSyncStarted(InboxConversation model) {
        InboxConversation conversation = model;
        // Start is keyed by the person that owns the conversation, not by the conversation, and
        // finish below uses the same key.
        InboxMessagesSyncEvent.start(conversation.getPersonLocalId());
    }

    @Override
    public final void onCreateError(Context context, Content content, Exception exception,
            InboxMessage object) {
        // Nothing to do
    }

    @Override
    public final void onUpdateError(Context context, Content content, Exception exception,
            InboxMessage object) {
        // Only a NotFoundException produces an event here; every other update error is dropped
        // silently by this callback.
        if (exception instanceof NotFoundException) {
            String message = context.getString(R.string.module_inbox_message_sync_modification_discards);
            EventProvider.getBus().post(SyncEvent.entityGone(new CareAppException(message)));
        }
    }

    @Override
    public final void onSyncFailed(InboxConversation model, Exception exception) {
        InboxConversation conversation = model;
        // The failure event names both the person and the conversation, and the CareAppException
        // keeps the original exception as its cause, so the server error stays reachable from the
        // event.
        EventProvider.getBus().post(InboxMessagesSyncEvent.failed(conversation.getPersonLocalId(),
                conversation.getLocalId(),
                new CareAppException("Error while loading the message for the conversation id=" + conversation
                        .getLocalId(),
                        exception)));
    }

    @Override
    public final void onSyncFinished(InboxConversation model) {
        InboxMessagesSyncEvent.finish(model.getPersonLocalId());
    }
}
