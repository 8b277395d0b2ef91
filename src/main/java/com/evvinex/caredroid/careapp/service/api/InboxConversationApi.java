package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;
import android.util.Log;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.model.InboxConversation;
import com.evvinex.caredroid.careapp.model.InboxMessage;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.InboxConversationDao;
import com.evvinex.caredroid.careapp.model.dao.InboxMessageDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.j256.ormlite.stmt.QueryBuilder;
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;

import java.util.List;
import java.io.IOException;
import java.sql.SQLException;

import org.apache.commons.io.IOUtils;

/**
 * Sync API for a person's inbox conversations under people/{id}/inbox.
 */
public final class InboxConversationApi extends BelovedsModuleApi {

    private static final String inboxLogTag = InboxConversationApi.class.getSimpleName();

    /**
     * Create conversation
     * 
     * @param context
     *            The context
     * @param session
     *            The session
     * @param id
     *            sync parameters
     * @param parent
     *            resource object
     * @param object
     *            data to create
     * @return LinkedItems
     */
    @Override
    public final LinkedItems getLinkedItemsForPerson(Context context, Session session, SyncParameters id, Person parent,
            BaseCachedModel object) throws ClientException, ServerException {
        return createConversation(session, parent, (InboxConversation) object);
    }

    /**
     * Get linked items
     * 
     * @param context
     *            The context
     * @param session
     *            The session
     * @param id
     *            sync parameters
     * @param parent
     *            resource object
     * @return LinkedItems
     */
    @Override
    public final LinkedItems getLinkedItems(Context context, Session session, SyncParameters id, BaseCachedModel parent) throws ClientException, ServerException {
        return getPersonLinkedItems(session, id, (Person) parent);
    }

    /**
     * Create conversation for the given parent
     * 
     * @param context
     *            The context
     * @param session
     *            The session
     * @param id
     *            sync parameters
     * @param parent
     *            resource object
     * @param object
     *            conversation to create
     * @return LinkedItems
     */
    @Override
    public final LinkedItems getLinkedItemsFor(Context context, Session session, SyncParameters id, BaseCachedModel parent,
            BaseCachedModel object) throws ClientException, ServerException {
        // Like create, getLinkedItemsFor posts a new conversation.
        return createConversation(session, (Person) parent, (InboxConversation) object);
    }

    /**
     * Update conversation
     * 
     * @param context
     *            The context
     * @param session
     *            The session
     * @param id
     *            sync parameters
     * @param parent
     *            resource object
     * @param object
     *            data to update
     */
    @Override
    public final void onPreSyncPerson(Context context, Session session, SyncParameters id, Person parent, BaseCachedModel object) throws ClientException, ServerException {
        putConversation(session, parent, (InboxConversation) object);
    }

    /**
     * Update conversation for the given parent
     * 
     * @param context
     *            The context
     * @param session
     *            The session
     * @param id
     *            sync parameters
     * @param parent
     *            resource object
     * @param object
     *            data to update
     */
    @Override
    public final void onPreSync(Context context, Session session, SyncParameters id, BaseCachedModel parent, BaseCachedModel object) throws ClientException, ServerException {
        putConversation(session, (Person) parent, (InboxConversation) object);
    }

    /**
     * Delete inbox conversation
     * 
     * @param context
     *            The context
     * @param session
     *            The session
     * @param id
     *            sync parameters
     * @param parent
     *            resource object
     * @param object
     *            data to delete
     */
    @Override
    public final void onPostSyncPerson(Context context, Session session, SyncParameters id, Person parent, BaseCachedModel object) throws ClientException, ServerException {
        deleteConversation(session, parent, (InboxConversation) object);
    }

    /**
     * Delete inbox conversation for the given parent
     * 
     * @param context
     *            The context
     * @param session
     *            The session
     * @param id
     *            sync parameters
     * @param parent
     *            resource object
     * @param object
     *            data to delete
     */
    @Override
    public final void onPostSync(Context context, Session session, SyncParameters id, BaseCachedModel parent, BaseCachedModel object) throws ClientException, ServerException {
        deleteConversation(session, (Person) parent, (InboxConversation) object);
    }

    /**
     * Get person conversations
     * 
     * @param session
     *            The session
     * @param id
     *            sync parameters
     * @param resourceObject
     *            resource object
     * @return LinkedItems
     */
    @Override
    public final LinkedItems getPersonLinkedItems(Session session, SyncParameters id, Person resourceObject) throws ClientException, ServerException {
        HttpRequest request = HttpRequest.Builder.fromDefaultUrl().setSession(session).setMethod(HttpRequest.Method.GET)
                .appendPath("people").appendPathSuffix(resourceObject.getId()).appendPath("inbox").build();

        InboxConversationsHandler handler = new InboxConversationsHandler(resourceObject.getLocalId());
        request.setHandler(handler);
        request.setPersonId(resourceObject.getId());

        // Get
        HttpExecutor.requireInstance().execute(request);

        return new LinkedItems();
    }

    private static LinkedItems createConversation(Session session, Person resourceObject, InboxConversation conversation) throws ClientException, ServerException {
        HttpRequest request = HttpRequest.Builder.fromDefaultUrl().setSession(session).setMethod(HttpRequest.Method.POST)
                .appendPath("people").appendPathSuffix(resourceObject.getId()).appendPath("inbox").build();

        request.setContent(conversation.serializeForPost());
        // The handler keeps the conversation so that the reply can be written onto its local row,
        // along with the message it was posted with.
        request.setHandler(new InboxConversationsHandler(resourceObject.getLocalId(), conversation));
        request.setPersonId(resourceObject.getId());

        // Post
        HttpExecutor.requireInstance().execute(request);

        return new LinkedItems();
    }

    private static void putConversation(Session session, Person resourceObject, InboxConversation conversation) throws ClientException, ServerException {
        HttpRequest request = HttpRequest.Builder.fromDefaultUrl().setSession(session).setMethod(HttpRequest.Method.PUT)
                .appendPath("people").appendPathSuffix(resourceObject.getId()).appendPath("inbox")
                .appendPathSuffix(conversation.getId()).build();

        request.setContent(conversation.serializeForPost());
        request.setHandler(new InboxConversationsHandler(resourceObject.getLocalId(), conversation));
        request.setPersonId(resourceObject.getId());

        // Put
        HttpExecutor.requireInstance().execute(request);
    }

    private static void deleteConversation(Session session, Person resourceObject, InboxConversation conversation) throws ClientException, ServerException {
        HttpRequest request = HttpRequest.Builder.fromDefaultUrl().setSession(session).setMethod(HttpRequest.Method.DELETE)
                .appendPath("people").appendPathSuffix(resourceObject.getId()).appendPath("inbox")
                .appendPathSuffix(conversation.getId()).build();

        // No handler is set, so the DELETE reply is not parsed and local rows are left unchanged
        // here.
        request.setPersonId(resourceObject.getId());

        // Delete
        HttpExecutor.requireInstance().execute(request);
    }

    /**
     * Json callback handler
     */
    public static class InboxConversationsHandler extends BaseJsonHandler {

        private static final String conversationsHandlerLogTag = InboxConversationsHandler.class.getSimpleName();

        /**
         * Null for a GET handler; set only by the two-argument constructor.
         */
        private InboxConversation conversation = null;

        /**
         * Constructor, stores local person id
         * 
         * @param localPersonId
         *            local person id
         */
        public InboxConversationsHandler(long localPersonId) {
            super(localPersonId);
        }

        /**
         * Constructor, stores local person id and inbox conversation
         * 
         * @param localPersonId
         *            local person id
         * @param conversation
         *            conversation
         */
        public InboxConversationsHandler(long localPersonId, InboxConversation conversation) {
            // The conversation must not be null; its local id is read right away.
            super(localPersonId, conversation.getLocalId());
            this.conversation = conversation;
        }

        /*
         * (non-Javadoc)
         * @see com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler#handleJson(android.content.Context ,
         * com.evvinex.caredroid.careapp.service.executor.HttpRequest, com.evvinex.caredroid.careapp.service.executor.HttpResponse,
         * com.evvinex.caredroid.careapp.content.Content)
         */
        @Override
        public final void handleJson(Context context, HttpRequest request, HttpResponse response, Content content)
                throws HandlerException, IOException, SQLException {
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d(conversationsHandlerLogTag, "request=" + request.toString());
            }

            JsonReader reader = new JsonReader(response.getCharStream());

            try {

                // Model parser
                Gson gson = GsonFactory.getModelsFactoryDeserializer();

                // Start finding stale entries
                ContentProcessor.StaleRefs staleRefs = ContentProcessor.findStaleRefs(content, InboxConversation.class, "person_local_id",
                        getPrimaryValue());

                reader.beginObject(); // Reader start

                // Handle elements
                while (reader.hasNext()) {
                    String name = reader.nextName();

                    if (name.equals("conversations")) {
                        handleConversations(content, reader, gson, getPrimaryValue(), conversation, staleRefs);
                    } else if (name.equals("messages") && request.getMethod() == HttpRequest.Method.POST) {
                        // When the conversation has no message, the value is skipped.
                        if (conversation.mMessage != null) { // We must have one message
                            InboxMessageApi.InboxMessagesHandler.handleMessages(content, reader, gson, conversation,
                                    conversation.mMessage.getLocalId(), null);
                        } else {
                            reader.skipValue();
                        }
                    } else {
                        reader.skipValue(); // Skip value for objects we are not interested in
                    }
                }

                reader.endObject(); // end of reader

                // Process stale refs
                if (request.getMethod() == HttpRequest.Method.GET) {
                    InboxConversationDao conversationDao = (InboxConversationDao) content.getDao(InboxConversation.class);
                    InboxMessageDao messageDao = (InboxMessageDao) content.getDao(InboxMessage.class);

                    // Each stale conversation's messages are deleted before the conversation
                    // itself, so no messages are left pointing at a missing conversation.
                    for (long id : staleRefs.values()) {

                        // Delete messages first
                        QueryBuilder<InboxMessage, Long> builder = messageDao.queryBuilder();
                        builder.where().eq("conversation_local_id", id);

                        List<InboxMessage> messages = messageDao.query(builder.prepare());

                        // Guard kept although the query result may never be null.
                        if (messages != null) {
                            for (InboxMessage message : messages) {
                                messageDao.deleteById(message.getLocalId());
                            }
                        }

                        // Delete conversation
                        conversationDao.deleteById(id);
                    }

                    // Runs after the manual deletes above; the same ids are passed again.
                    ContentProcessor.deleteStaleRefs(content, InboxConversation.class, staleRefs);
                }

            } catch (JsonParseException ex) {
                throw new HandlerException(request, "Failed to parse: " + conversationsHandlerLogTag, ex);
            } finally {
                // Close the reader in any case
                IOUtils.closeQuietly(reader);
            }
        }

        private static void handleConversations(Content content, JsonReader reader, Gson gson, long personLocalId,
                InboxConversation ownerConversation, ContentProcessor.StaleRefs staleRefs) throws IOException, SQLException {
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d(conversationsHandlerLogTag, "Starting handling conversations");
            }

            InboxConversationDao conversationsDao = (InboxConversationDao) content.getDao(InboxConversation.class);

            reader.beginArray(); // List start

            // Handle elements
            long preserveId = ownerConversation != null ? ownerConversation.getLocalId() : 0;

            while (reader.hasNext()) {
                InboxConversation conversation = gson.fromJson(reader, InboxConversation.class);
                conversation.setPersonLocalId(personLocalId);
                // Every parsed conversation is saved with the same preserveId, so a reply meant
                // for one conversation should hold only one.
                ContentProcessor.save(conversationsDao, conversation, preserveId);

                staleRefs.remove(conversation.getId());
            }

            reader.endArray(); // List end

            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d(conversationsHandlerLogTag, "End handling conversations");
            }
        }
    }

    /**
     * Contract interface of this API
     */
    public interface Contract {}
}
