/*
 * Deletes one inbox conversation picked by the module URI and then reports completion to the
 * module callback. start looks the conversation up by the id taken from the URI. A conversation
 * that is not new is passed to setDeleted. A new one is removed together with its messages inside
 * an edit operation tagged with ENTITY_DELETE_ID. On that path the action listens on the event bus
 * until the matching ContentOperationEvent arrives, and only a result without an error leads to
 * onFinishActionAsked. That method notifies conversation observers, requests a sync for the
 * person, records an analytics event and passes the finish URI to the callback.
 */
package com.evvinex.caredroid.careapp.ui.modules.inbox;

import android.app.Activity;
import android.net.Uri;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.model.InboxConversation;
import com.evvinex.caredroid.careapp.model.InboxMessage;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.InboxConversationDao;
import com.evvinex.caredroid.careapp.model.dao.InboxMessageDao;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityDeleteAction;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.utils.ModuleUtils;
import com.evvinex.caredroid.careapp.utils.RunnableExt;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;
import java.util.List;

public final class InboxConversationsDeleteAction extends EntityDeleteAction
{
    private static final String TAG = InboxConversationsDeleteAction.class.getSimpleName();

    /**
     * Tags the edit operation so onContentOperation can tell this action's own delete apart from
     * every other ContentOperationEvent posted on the shared bus.
     */
    private static final long ENTITY_DELETE_ID = Authorities.generateId(TAG, "entityDeleteId");

    /**************************************************
     ****************   Constructor   *****************
     **************************************************/

    public InboxConversationsDeleteAction(final Activity activity,
                                          final Uri uri,
                                          final ModuleCallback callback)
    {
        super(activity, uri, callback);
    }

    /**************************************************
     ******************   Start   *********************
     **************************************************/

    @Override
    public final <T extends BaseCachedModel> void start(final Class<T> entityClass)
    {
        try
        {
            // Without an activity nothing is looked up or deleted, and start reports no finish.
            if (getActivity() != null)
            {
                final Content content = Content.getInstance();
                final InboxConversationDao dao = (InboxConversationDao) content.getDao(InboxConversation.class);
                dao.queryBuilder().where().eq("_id", getEntityId());
                // findRowById gives null when no row has this id; then neither branch runs and the
                // action stays silent.
                final InboxConversation conversation = OrmLiteUtils.findRowById(dao, getEntityId());
                if ((conversation != null) && (!conversation.isNew()))
                {
                    setDeleted(InboxConversation.class, true);
                }
                // A conversation that is still new is removed locally together with its messages
                else if (conversation != null)
                {
                    // Registration comes before perform so the completion event cannot be posted
                    // before this object listens; it stays registered until the event with
                    // ENTITY_DELETE_ID arrives.
                    EventProvider.getBus().register(this);
                    content.getEdit().perform(ENTITY_DELETE_ID, new RunnableExt()
                    {
                        @Override
                        public void run()
 throws SQLException {
                            final Content content = Content.getInstance();
                            // The conversation row is removed first; its messages are still found
                            // afterwards because they are matched on conversation_local_id, not
                            // through the parent row.
                            dao.deleteById(conversation.getLocalId());
                            final InboxMessageDao messageDao = (InboxMessageDao) content.getDao(InboxMessage.class);
                            final QueryBuilder<InboxMessage, Long> builder = messageDao.queryBuilder();
                            builder.where().eq("conversation_local_id", conversation.getLocalId());
                            final List<InboxMessage> list = messageDao.query(builder.prepare());
                            // A null result is skipped; an empty list simply deletes no messages.
                            if (list != null)
                            {
                                for (final InboxMessage message : list)
                                {
                                    messageDao.deleteById(message.getLocalId());
                                }
                            }
                        }
                    });
                }
            }
        }
        catch (final SQLException e)
        {
            // A failed lookup is reported instead of thrown, and start then reports no finish to
            // the callback.
            CareDroidBugReport.reportWithException(TAG, "Failed to deleted the entity.", e);
        }
    }

    /**************************************************
     *******************   Action   *******************
     **************************************************/

    @Override
    public final long getEntityId()
    {
        // The id is parsed from the action's URI on each call, not stored.
        return ModuleUri.getEntityId(getUri());
    }

    @Subscribe
    public final void onContentOperation(final ContentOperationEvent operationEvent)
    {
        // Events with any other loader id are ignored and leave the registration in place.
        if (operationEvent.getLoaderId() == ENTITY_DELETE_ID)
        {
            // Unregistering happens before the result check, so a failed delete also stops
            // listening; on failure the finish step and the callback are both skipped.
            EventProvider.getBus().unregister(this);
            if (CareDroidException.isNull(operationEvent.getResult()))
            {
                onFinishActionAsked();
            }
        }
    }

    @Override
    public final void onFinishActionAsked()
    {
        // Without an activity the change notification and the sync are skipped, but the analytics
        // event and the callback below still run.
        if (getActivity() != null)
        {
            final long personId = ModuleUri.getPersonId(getUri());
            final Content content = Content.getInstance();
            content.getSyncableDao(InboxConversation.class, true).notifyContentChanges();
            // Requests a sync for the person named in the URI, limited to the content type given
            // in the single-entry array.
            UiUtils.sync(getActivity(), personId, new Integer[]{47});
        }

        // Inform that the action just wrapped up
        Analytics.getInstance().trackModuleEvent("Item removed", "Conversation");
        // Tells the host that the action is over, using the finish URI derived from this action's
        // URI.
        getModuleCallback().onModuleActionAsked(ModuleUtils.finishUri(getUri()));
    }

}
