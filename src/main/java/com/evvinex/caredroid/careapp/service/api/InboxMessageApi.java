/*
 * Syncs the messages of one inbox conversation with the server. getLinkedItems fetches a
 * conversation's messages with a GET, and getLinkedItemsFor posts one new message; both address
 * the request by the conversation owner's person id and the conversation id. Each request carries
 * an InboxMessagesHandler that reads the reply's messages array and saves every message against
 * the conversation's local id. Only on a GET does the handler also delete the stored messages of
 * that conversation that the reply did not list.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;
import android.util.Log;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.content.ContentProcessor.StaleRefs;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.model.InboxConversation;
import com.evvinex.caredroid.careapp.model.InboxMessage;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.InboxMessageDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.api.base.SimpleModuleApi;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;

import org.apache.commons.io.IOUtils;
import java.io.IOException;
import java.sql.SQLException;

/**
 * Holds no per-call state: each call builds its own request and handler and runs it at once
 * through HttpExecutor.
 */
public final class InboxMessageApi extends SimpleModuleApi {

	private static final String TAG = InboxMessageApi.class.getSimpleName();

	public interface Contract {

		interface Messages {

			String MESSAGES_ID = "id";
			/**
			 * Column that handleJson filters on to gather every stored message of one conversation
			 * as deletion candidates.
			 */
			String MESSAGES_CONVERSATION_LOCAL_ID = "conversation_local_id";
			/**
			 * Name of the reply field that holds the message array; handleJson skips every other
			 * top-level field.
			 */
			String MESSAGES_JSON_ARRAY = "messages";
		}

		interface Inbox {

			/**
			 * INBOX comes before the conversation id in both requests, and MESSAGES is appended
			 * only for the POST of a new message.
			 */
			String INBOX = "inbox";
			String MESSAGES = "messages";
		}
	}

	@Override
	public final LinkedItems getLinkedItems(final Context context, final Session session,
			final SyncParameters syncParameters, final BaseCachedModel resource) throws ClientException, SQLException, ServerException {
		// The resource must be an InboxConversation, or the cast throws ClassCastException before
		// any request is built.
		final InboxConversation conversation = (InboxConversation) resource;
		final Person person = OrmLiteUtils.findPersonByStringId(conversation.getPersonId());
		// With no stored person for the conversation's person id, nothing is sent and the caller
		// gets null rather than an empty LinkedItems.
		if (person == null) {
			return null;
		}

		//@formatter:off
		final HttpRequest request = HttpRequest.Builder.fromDefaultUrl()
												 .setSession(session).setMethod(HttpRequest.Method.GET)
												 .appendPath("people")
												    .appendPathSuffix(conversation.getPersonId())
												 .appendPath(Contract.Inbox.INBOX)
													.appendPathSuffix(conversation.getId())
												 .build();
		//@formatter:on

		request.setHandler(new InboxMessagesHandler(person, conversation));
		// The request is tagged with the person's server id, while the handler was given the
		// person's local id.
		request.setPersonId(person.getId());

		HttpExecutor.requireInstance().execute(request);
		return new LinkedItems();
	}

	@Override
	public final LinkedItems getLinkedItemsFor(final Context context,
			final Session session,
			final SyncParameters syncParameters,
			final BaseCachedModel messageGroup,
			final BaseCachedModel message) throws ClientException, ServerException {
		final InboxConversation conversation = (InboxConversation) messageGroup;
		final InboxMessage senderMessage = (InboxMessage) message;

		//@formatter:off
		final HttpRequest request = HttpRequest.Builder.fromDefaultUrl()
													   .setSession(session).setMethod(HttpRequest.Method.POST)
													   .appendPath("people")
														   .appendPathSuffix(conversation.getPersonId())
													   .appendPath(Contract.Inbox.INBOX)
														   .appendPathSuffix(conversation.getId())
														.appendPath(Contract.Inbox.MESSAGES)
													   .build();
		//@formatter:on

		request.setContent(senderMessage.serializeForPost());
		// Passing the message makes the handler's secondary value that message's local id, which
		// handleMessages forwards to ContentProcessor.save; the GET path forwards 0 instead.
		request.setHandler(new InboxMessagesHandler(conversation.getPersonLocalId(), conversation, senderMessage));
		request.setPersonId(conversation.getPersonId());

		HttpExecutor.requireInstance().execute(request);
		return new LinkedItems();
	}

	//------------------------------------- HANDLER -------------------------------------//

	public static class InboxMessagesHandler extends BaseJsonHandler {

		private static final String TAG = InboxMessagesHandler.class.getSimpleName();

		private final InboxConversation conversation;

		public InboxMessagesHandler(final Person person, final InboxConversation conversation) {
			this(person.getLocalId(), conversation, null);
		}

		public InboxMessagesHandler(final long personLocalId, final InboxConversation conversation, final InboxMessage relatedMessage) {
			// The secondary value is 0 when there is no related message, as with every handler
			// built by getLinkedItems.
			super(personLocalId, relatedMessage != null ? relatedMessage.getLocalId() : 0l);
			this.conversation = conversation;
		}

		/**
		 * Consumes exactly one JSON array, so the reader must sit at its start. Each element
		 * becomes an InboxMessage. The conversationLocalId argument actually receives the
		 * handler's secondary value, and the conversation link itself is taken from conversation.
		 */
		public static void handleMessages(final Content content, final JsonReader jsonReader, final Gson gson,
				final InboxConversation conversation, final long conversationLocalId, final StaleRefs staleMessages) throws IOException, SQLException {
			if (Log.isLoggable("CZSync", Log.DEBUG)) {
				Log.d(TAG, "Starting handling messages");
			}

			final InboxMessageDao dao = (InboxMessageDao) content.getDao(InboxMessage.class);

			jsonReader.beginArray(); // start array
			while (jsonReader.hasNext()) { // iterate on messages
				final InboxMessage snapshot = gson.fromJson(jsonReader, InboxMessage.class);
				// The snapshot is tied to this conversation's row before saving, whatever
				// conversation the JSON itself names.
				snapshot.mConversationLocalId = conversation.getLocalId();
				ContentProcessor.save(dao, snapshot, conversationLocalId);
				// Removing the id marks the message as still present on the server; whatever stays
				// in staleMessages is what the server no longer returns (none are looked for when a
				// new conversation's reply hands its first message here).
				if (staleMessages != null) {
					staleMessages.remove(snapshot.getId());
				}
			}
			jsonReader.endArray(); // end array
			if (Log.isLoggable("CZSync", Log.DEBUG)) {
				Log.d(TAG, "End handling messages");
			}
		}

		//------------------------- IMPLEMENTS -------------------------//

		@Override
		public final void handleJson(final Context context, final HttpRequest request, final HttpResponse response, final Content content)
				throws HandlerException, IOException, SQLException {
			if (Log.isLoggable("CZSync", Log.DEBUG)) {
				Log.d(TAG, "request=" + request.toString());
			}

			final JsonReader jsonReader = new JsonReader(response.getCharStream());
			try {

				// Models deserializer
				final Gson gson = GsonFactory.getModelsFactoryDeserializer();
				// The stale set is built before parsing, so it starts with every stored message of
				// the conversation; the parse then strips out each id the server returns.
				final StaleRefs staleMessages =
						ContentProcessor.findStaleRefs(content, InboxMessage.class, Contract.Messages.MESSAGES_CONVERSATION_LOCAL_ID,
								this.conversation.getLocalId());

				// First loop
				jsonReader.beginObject(); // Start of Json object

				while (jsonReader.hasNext()) { // Fields of the response object
					final String name = jsonReader.nextName();
					if (name.equals(Contract.Messages.MESSAGES_JSON_ARRAY)) {
						InboxMessagesHandler.handleMessages(content, jsonReader, gson, this.conversation, this.getSecondaryValue(),
								staleMessages);
					}
					else {
						jsonReader.skipValue(); // Skip all unknown tags
					}
				}
				jsonReader.endObject(); // End of Json object

				// A POST reply still trims the stale set, but only a GET reply leads to deletion.
				if (request.getMethod() == HttpRequest.Method.GET) {
					ContentProcessor.deleteStaleRefs(content, InboxMessage.class, staleMessages);
				}
			} catch (final JsonParseException e) {
				// Only JsonParseException is wrapped here; IOException and SQLException from
				// reading or saving propagate unchanged.
				throw new HandlerException(request, "Failed to parse: " + InboxMessagesHandler.TAG, e);
			} finally {
				// Closing in finally releases the response stream whether parsing succeeded or
				// threw.
				IOUtils.closeQuietly(jsonReader);
			}
		}
	}

}
