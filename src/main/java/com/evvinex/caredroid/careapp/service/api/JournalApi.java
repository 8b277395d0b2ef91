/*
 * Syncs a person's journal entries and their comments with the server. getLinkedItems fetches the
 * person's whole list with a GET, the two posting entry points create a journal entry, and the two
 * post-sync hooks delete one. The static postComment and deleteComment add or remove a single
 * comment. Every request is addressed under the person's id and carries a JournalsHandler, which
 * saves the journal_entries and comments arrays of the reply. Only after a GET does the handler
 * delete stored journals of that person, and their comments, that the reply left out.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;
import android.util.Log;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.content.ContentProcessor.ParseList;
import com.evvinex.caredroid.careapp.content.ContentProcessor.StaleRefs;
import com.evvinex.caredroid.careapp.model.Comment;
import com.evvinex.caredroid.careapp.model.Journal;
import com.evvinex.caredroid.careapp.model.MutableEntry;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.CommentDao;
import com.evvinex.caredroid.careapp.model.dao.JournalDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;

import java.sql.SQLException;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Holds no per-call state: each method builds its own request and handler and runs it at once.
 */
public final class JournalApi extends BelovedsModuleApi {

	//------------------------------------- ATTRIBUTES -------------------------------------//

	private static final String TAG = JournalApi.class.getSimpleName();

	private interface Contract extends BelovedsModuleApi.Contract {

		interface Journals {

			String JOURNAL_ENTRIES = "journal_entries";
			/**
			 * JOURNAL_PATH aliases the reply field name, so the URL segment and the JSON key stay
			 * equal; giving it its own literal would let the URL change alone.
			 */
			String JOURNAL_PATH = JOURNAL_ENTRIES;
		}

		interface Comments {

			String COMMENTS = "comments";
			/**
			 * COMMENT_PATH aliases COMMENTS in the same way, tying the URL segment to the reply
			 * key handled in handleJson.
			 */
			String COMMENT_PATH = COMMENTS;
		}
	}

	//---------------------------------- BELOVED MODULE IMPL ---------------------------------//

	@Override
	public final LinkedItems getLinkedItemsForPerson(final Context context, final Session session,
										  final SyncParameters syncParameters, final Person person,
										  final BaseCachedModel journal) throws ClientException, ServerException {
		// Creates the entry on the server; the module must pass a Journal or the cast throws.
		return postJournalEntry(session, person, (Journal) journal);
	}

	//----------------------------------------- API IMPL -----------------------------------------//

	@Override
	public final LinkedItems getLinkedItems(final Context context, final Session session,
                                            final SyncParameters syncParameters, final BaseCachedModel resource) throws ClientException, ServerException {
		// A plain resource sync always becomes a full GET of the person's journal, the only path
		// that deletes stale rows.
		return getPersonLinkedItems(session, syncParameters, (Person) resource);
	}

    @Override
    public final LinkedItems getLinkedItemsFor(final Context context, final Session session,
            final SyncParameters syncParameters, final BaseCachedModel person,
            final BaseCachedModel journal) throws ClientException, ServerException {
        return postJournalEntry(session, (Person) person, (Journal) journal);
    }

    @Override
    public final void onPostSyncPerson(final Context context, final Session session,
            final SyncParameters syncParameters, final Person people,
            final BaseCachedModel journal) throws ClientException, ServerException {
        // The post-sync hook removes the entry on the server; onPostSync shares the same
        // deleteJournalEntry path.
        deleteJournalEntry(session, people, (Journal) journal);
    }

    @Override
    public final void onPostSync(final Context context, final Session session,
            final SyncParameters syncParameters, final BaseCachedModel person,
            final BaseCachedModel journal) throws ClientException, ServerException {
        deleteJournalEntry(session, (Person) person, (Journal) journal);

    }

    //----------------------------------- Comments API -------------------------------------//

    public static void postComment(final Session session, final Person person, final Journal journal,
                                   final Comment comment) throws ClientException, ServerException {
        //@formatter:off
        final HttpRequest httpRequest = HttpRequest.Builder.fromDefaultUrl().setSession(session)
                                                           .setMethod(HttpRequest.Method.POST)
                                                           .appendPath("people")
                                                              .appendPathSuffix(person.getId())
                                                           .appendPath(Contract.Journals.JOURNAL_PATH)
                                                              .appendPathSuffix(journal.getId())
                                                           .appendPath(Contract.Comments.COMMENT_PATH)
                                                           .build();

        //@formatter:on
        httpRequest.setHandler(new JournalsHandler(journal.getPersonLocalId()));
        // The handler carries only the person's local id taken from the journal; comments in the
        // reply find their parent through their own journal entry id.
        httpRequest.setContent(comment.serializeForPost());
        httpRequest.setPersonId(person.getId());

        HttpExecutor.requireInstance().execute(httpRequest);
    }

    /**
     * Sends DELETE for one comment under its journal. The reply still goes through
     * JournalsHandler, but because the method is not GET the handler deletes nothing locally.
     */
    public static void deleteComment(final Session session, final Person person, final Journal journal,
                                     final Comment comment) throws ClientException, ServerException {

        //@formatter:off
        final HttpRequest httpRequest = HttpRequest.Builder.fromDefaultUrl().setSession(session)
                                                           .setMethod(HttpRequest.Method.DELETE)
                                                           .appendPath("people")
                                                               .appendPathSuffix(person.getId())
                                                            .appendPath(Contract.Journals.JOURNAL_PATH)
                                                               .appendPathSuffix(journal.getId())
                                                            .appendPath(Contract.Comments.COMMENT_PATH)
                                                               .appendPathSuffix(comment.getId())
                                                            .build();
        //@formatter:on
        httpRequest.setHandler(new JournalsHandler(journal.getPersonLocalId()));
        httpRequest.setPersonId(person.getId());

        HttpExecutor.requireInstance().execute(httpRequest);
    }

	//------------------------------------- Journal API -------------------------------------//

	@Override
	public final LinkedItems getPersonLinkedItems(final Session session, final SyncParameters syncParameters,
			final Person person) throws ClientException, ServerException {
		//@formatter:off
		final HttpRequest httpRequest = HttpRequest.Builder.fromDefaultUrl().setSession(session)
														.setMethod(HttpRequest.Method.GET)
														.appendPath("people")
														.appendPathSuffix(person.getId())
														.appendPath(Contract.Journals.JOURNAL_PATH)
														.build();

		//@formatter:on
		httpRequest.setHandler(new JournalsHandler(person.getLocalId()));
		// Of all the requests built here, only this GET makes the handler delete stale journals
		// and comments after parsing.
		httpRequest.setPersonId(person.getId());

		HttpExecutor.requireInstance().execute(httpRequest);
		return new LinkedItems();
	}

	/**
	 * Posts a new entry and gives the handler both the person's local id and the journal's local
	 * id.
	 */
	private static LinkedItems postJournalEntry(final Session session, final Person person, final Journal journal) throws ClientException, ServerException {
		//@formatter:off
		final HttpRequest httpRequest = HttpRequest.Builder.fromDefaultUrl().setSession(session)
														.setMethod(HttpRequest.Method.POST)
														.appendPath("people")
														.appendPathSuffix(person.getId())
														.appendPath(Contract.Journals.JOURNAL_PATH)
														.build();
		//@formatter:on

		httpRequest.setHandler(new JournalsHandler(journal.getPersonLocalId(), journal.getLocalId()));
		// Only this request gives the handler a journal local id, which handleJournalEntries
		// passes to ContentProcessor.save along with each returned entry.
		httpRequest.setContent(journal.serializeForPost());
		httpRequest.setPersonId(person.getId());

		HttpExecutor.requireInstance().execute(httpRequest);
		return new LinkedItems();
	}

	/**
	 * Deletes one entry on the server; local rows are left to the handler, which deletes nothing
	 * because the method is not GET.
	 */
	private static void deleteJournalEntry(final Session session, final Person person, final Journal journal) throws ClientException, ServerException {

		//@formatter:off
		final HttpRequest request = HttpRequest.Builder.fromDefaultUrl().setSession(session)
																		.setMethod(HttpRequest.Method.DELETE)
																		.appendPath("people")
																			.appendPathSuffix(person.getId())
																		.appendPath(Contract.Journals.JOURNAL_PATH)
																			.appendPathSuffix(journal.getId())
																		.build();
		//@formatter:on

		request.setHandler(new JournalsHandler(journal.getPersonLocalId()));
		request.setPersonId(person.getId());

		HttpExecutor.requireInstance().execute(request);
	}

	//-------------------------------------- HANDLER --------------------------------------//

	public static class JournalsHandler extends BaseJsonHandler {

		private static final String TAG = JournalsHandler.class.getSimpleName();

		public JournalsHandler(final long personLocalId) {
			super(personLocalId);
		}

		/**
		 * Used by postJournalEntry so the reply is saved with the posted journal's local id as the
		 * secondary value.
		 */
		public JournalsHandler(final long personLocalId, final long journalLocalId) {
			super(personLocalId, journalLocalId);
		}

		//----------------------------------- ENTRIES HANDLING ----------------------------------//

		private static void handleJournalEntries(final Content content, final JsonReader jsonReader, final Gson gson,
				final long personLocalId, final long journalLocalId, final StaleRefs staleJournals) throws IOException, SQLException {
			if (Log.isLoggable("CZSync", Log.DEBUG)) {
				Log.d(TAG, "Starting handling journal entries");
			}

			final JournalDao journalDao = (JournalDao) content.getDao(Journal.class);

			// The reader must sit at the start of the journal_entries array. Each element is read
			// as a MutableEntry, and non-Journal entries are consumed and dropped.
			jsonReader.beginArray(); // start array
			while (jsonReader.hasNext()) { // iterate on journal entries
				//@formatter:off
				final MutableEntry entry = gson.fromJson(jsonReader, MutableEntry.class);
				if (entry instanceof Journal) {
					final Journal journal = (Journal) entry;
					// The person link comes from the handler's primary value, not from the JSON.
					journal.setPersonLocalId(personLocalId);
					ContentProcessor.save(journalDao, journal, journalLocalId);
					// Each returned journal leaves the stale set, so after a GET only the journals
					// missing from the reply are deleted.
					staleJournals.remove(journal.getId());
				}
				//@formatter:on
			}
			jsonReader.endArray(); // end array
			if (Log.isLoggable("CZSync", Log.DEBUG)) {
				Log.d(TAG, "Finish handling journal entries");
			}
		}

		//------------------------------------ COMMENTS HANDLING --------------------------------//

		private static ParseList handleComments(final Content content, final JsonReader jsonReader, final Gson gson)
				throws SQLException, IOException {
			// Maps each comment id to the id of the Reference returned for its parent journal;
			// handleJson reads only the keys.
			final ParseList comments = new ParseList();
			if (Log.isLoggable("CZSync", Log.DEBUG)) {
				Log.d(TAG, "Starting handling comments");
			}

			final JournalDao journalDao = (JournalDao) content.getDao(Journal.class);
			final CommentDao commentDao = (CommentDao) content.getDao(Comment.class);

			jsonReader.beginArray(); // start array
			while (jsonReader.hasNext()) { // iterate on comments
				//@formatter:off
				final Comment comment = gson.fromJson(jsonReader, Comment.class);
				// saveWithParent gets the journal DAO and the comment's journal entry id to find
				// the parent, saves the comment through commentDao, and returns a Reference to
				// that parent.
				final Reference journalRef = ContentProcessor.saveWithParent(journalDao, Journal.class,
																			 comment.getJournalEntryId(),
																			 commentDao, comment);
				comments.put(comment.getId(), journalRef.getId());
				//@formatter:on
			}
			jsonReader.endArray(); // end array
			if (Log.isLoggable("CZSync", Log.DEBUG)) {
				Log.d(TAG, "Finish handling comments");
			}
			return comments;
		}

		/**
		 * Gathers the stored comments of every candidate journal into one set, so they can be
		 * deleted together after a GET.
		 */
		private static StaleRefs collectStaleComments(final Content content,
				final StaleRefs staleJournals) throws SQLException {
			// Starts empty so that a null journal set yields an empty comment set rather than
			// null.
			final StaleRefs staleComments = new StaleRefs();
			if (staleJournals != null) {
				// Each value is used as a journal_entry_local_id, so the values are the local ids
				// of the candidate journals.
				for (final Long staleJournal : staleJournals.values()) {
					staleComments.mergeFrom(ContentProcessor.findStaleRefs(content, Comment.class,
							"journal_entry_local_id", staleJournal));
				}
			}
			return staleComments;
		}

		//----------------------------------- HANDLER IMPL -------------------------------------//

		@Override
		public final void handleJson(final Context context, final HttpRequest request, final HttpResponse response,
				final Content content) throws HandlerException, IOException {
			if (Log.isLoggable("CZSync", Log.DEBUG)) {
				Log.d(TAG, "request=" + request.toString());
			}

			JsonReader jsonReader = new JsonReader(response.getCharStream());
			try {

				// Models deserializer
				Gson gson = GsonFactory.getModelsFactoryDeserializer();

				// Get stale journal entries and comments
				final StaleRefs staleJournalEntries =
						ContentProcessor.findStaleRefsWhere(content, Journal.class,
								"person_local_id", this.getPrimaryValue(),
								"related_type", Journal.RelatedType.JOURNAL.getValue());
				// Collected before parsing, while every stored JOURNAL-type entry of the person is
				// still a candidate. The set therefore holds the comments of all those journals,
				// not only of journals that end up deleted.
				final StaleRefs staleJournalComments =
						JournalsHandler.collectStaleComments(content, staleJournalEntries);

				// First loop
				ParseList comments = null;
				// The two arrays may arrive in either order; each is handled as soon as its name
				// is read.
				jsonReader.beginObject(); // Start of Json object

				while (jsonReader.hasNext()) { // Fields of the response object
					final String name = jsonReader.nextName();
					if (name.equals(Contract.Comments.COMMENTS)) {
						// If the reply has no comments field, comments stays null and no comment
						// is spared below.
						comments = JournalsHandler.handleComments(content, jsonReader, gson);
					}
					else if (name.equals(Contract.Journals.JOURNAL_ENTRIES)) {
						JournalsHandler.handleJournalEntries(content, jsonReader, gson, this.getPrimaryValue(),
								this.getSecondaryValue(), staleJournalEntries);
					}
					else {
						jsonReader.skipValue(); // Skip all unknown tags
					}
				}
				jsonReader.endObject(); // End of Json object

				// On a GET request, delete the journals and comments the server no longer returns
				if (request.getMethod() == HttpRequest.Method.GET) {
					// A stored comment survives a GET only if its id appears in the reply's
					// comments array. With no comments field at all, every collected comment is
					// deleted.
					if (comments != null) {
						for (final String staleJournalComment : comments.keySet()) {
							staleJournalComments.remove(staleJournalComment);
						}
					}

					// Both stale sets were fixed before parsing; journals are deleted first, then
					// comments.
					ContentProcessor.deleteStaleRefs(content, Journal.class, staleJournalEntries);
					ContentProcessor.deleteStaleRefs(content, Comment.class, staleJournalComments);
				}
			} catch (final JsonParseException e) {
				throw new HandlerException(request, "Failed to parse: " + JournalsHandler.TAG, e);
			} catch (final SQLException e) {
				// SQL errors get the same parse message as JSON errors, while IOException
				// propagates unchanged.
				throw new HandlerException(request, "Failed to parse: " + JournalsHandler.TAG, e);
			} finally {
				// The reader is closed here on every path, releasing the response stream.
				IOUtils.closeQuietly(jsonReader);
			}
		}
	}
}
