/*
 * Keeps a person's notes in step with the server through four request shapes on
 * people/{personId}/notes: GET lists them, POST creates one, and PUT and DELETE address a single
 * note by its server id. The sync hooks map onto these: getLinkedItems and getPersonLinkedItems
 * fetch, getLinkedItemsFor and getLinkedItemsForPerson post, onPreSync and onPreSyncPerson update,
 * and onPostSync and onPostSyncPerson delete. Every request goes through HttpExecutor with a
 * NotesHandler keyed by the person's local id. The handler reads the "notes" array from the
 * response, saves each note under that person, and deletes local notes missing from the reply only
 * when the request was a GET.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;
import android.util.Log;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.content.ContentProcessor.StaleRefs;
import com.evvinex.caredroid.careapp.model.Note;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.NoteDao;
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
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;

import java.sql.SQLException;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Utility class used to update, send or delete notes.
 */
@SuppressWarnings("unused")
public final class NotesApi extends BelovedsModuleApi {

    private static final String TAG = NotesApi.class.getSimpleName();

    private interface Contract extends BelovedsModuleApi.Contract {
        // EMPTY
    }

    /**
     * Handles any notes response. The first id passed to super is the owning person's local id,
     * read back with getPrimaryValue; the optional second id is the note's local id, read back
     * with getSecondaryValue.
     */
    public static class NotesHandler extends BaseJsonHandler {

        private static final String TAG = NotesHandler.class.getSimpleName();

        /**
         * Used for GET and DELETE, where no single local note is the target.
         */
        public NotesHandler(long primaryId) {
            super(primaryId);
        }

        /**
         * Used for POST and PUT, so the reply can be saved with the local id of the note that was
         * sent.
         */
        public NotesHandler(long primaryId, long secondaryId) {
            super(primaryId, secondaryId);
        }

        @Override
        public final void handleJson(final Context context, final HttpRequest request,
                final HttpResponse response, final Content content) throws HandlerException, IOException {
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d(TAG, "request=" + request.toString());
            }
            final JsonReader reader = new JsonReader(response.getCharStream());
            try {
                final Gson deserializer = GsonFactory.getModelsFactoryDeserializer();
                // Collects every stored note whose person_local_id equals the handler's person.
                // Each note found in the reply is taken out of this set, and only the leftovers
                // reach deleteStaleRefs.
                final StaleRefs staleRefs = ContentProcessor.findStaleRefs(content, Note.class,
                        "person_local_id", getPrimaryValue());
                // The body must be a JSON object. If it has no "notes" key, no refs are removed,
                // so a GET reply without notes passes every note of the person to deleteStaleRefs.
                reader.beginObject();
                while (reader.hasNext()) {
                    final String name = reader.nextName();
                    if (name.equals("notes")) {
                        parseNotes(content, reader, deserializer, getPrimaryValue(), getSecondaryValue(),
                                staleRefs);
                    } else {
                        reader.skipValue(); // Skips any other value
                    }
                }
                reader.endObject();
                // Only a GET reply lists the full set of notes. POST, PUT and DELETE replies would
                // otherwise make all of the person's other notes look stale.
                if (request.getMethod() == HttpRequest.Method.GET) {
                    ContentProcessor.deleteStaleRefs(content, Note.class, staleRefs);
                }
            } catch (final JsonParseException jpe) {
                // JSON and SQL failures are both wrapped as HandlerException, while IOException
                // from the reader propagates as declared.
                throw new HandlerException(request, "Failed to parse: " + TAG, jpe);
            } catch (final SQLException sqlE) {
                throw new HandlerException(request, "Failed to parse: " + TAG, sqlE);
            } finally {
                IOUtils.closeQuietly(reader);
            }
        }

        /**
         * Deserializes the notes array one element at a time from the open reader, which must be
         * positioned at the array value.
         */
        private static void parseNotes(final Content content, final JsonReader reader, final Gson deserializer,
                final long personLocalId, final long beforeLocalId, final StaleRefs staleRefs) throws
                JsonParseException, SQLException, IOException {
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d(TAG, "Starting handling notes");
            }
            final NoteDao notesDao = content.getDao(Note.class);
            reader.beginArray();
            while (reader.hasNext()) {
                final Note note = deserializer.fromJson(reader, Note.class);
                // Overrides any person reference in the JSON with the local person row that the
                // handler was built for.
                note.setPersonLocalId(personLocalId);
                // beforeLocalId is the handler's second id, which is the sent note's local id for
                // POST and PUT replies.
                ContentProcessor.save(notesDao, note, beforeLocalId);
                // Removing the server id marks the note as still present, which keeps it out of
                // the stale deletion.
                staleRefs.remove(note.getId());
            }
            reader.endArray();
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d(TAG, "End handling notes");
            }
        }
    }

    @Override
    public final LinkedItems getLinkedItems(final Context context, final Session session,
            final SyncParameters syncParameters, final BaseCachedModel model) throws ClientException, ServerException {
        // The model must be a Person. getPersonLinkedItems then calls getId on it directly, so a
        // null person fails there.
        final Person person = (Person) model;
        return getPersonLinkedItems(session, syncParameters, person);
    }

    @Override
    public final LinkedItems getPersonLinkedItems(final Session session, final SyncParameters syncParameters,
            final Person person) throws ClientException, ServerException {
        final HttpRequest.Builder builder = HttpRequest.Builder.fromDefaultUrl().setSession(session)
                .setMethod(HttpRequest.Method.GET).appendPath("people").appendPathSuffix(person.getId())
                .appendPath("notes");
        final HttpRequest request = builder.build();
        // The person's local id scopes both the stale-note lookup and the person link given to
        // every parsed note.
        request.setHandler(new NotesHandler(person.getLocalId()));
        request.setPersonId(person.getId());
        HttpExecutor.requireInstance().execute(request);
        return new LinkedItems();
    }

    @Override
    public final LinkedItems getLinkedItemsForPerson(final Context context, final Session session,
            final SyncParameters syncParameters, final Person relatedPerson,
            final BaseCachedModel model) throws ClientException, ServerException {
        final Note note = (Note) model;
        // A note linked to a person is sent as a new note with POST.
        return postNote(session, relatedPerson, note);
    }

    /**
     * Creates a note on the server for the given person. The note's own person local id and local
     * id go to the handler so the reply is stored against them.
     */
    private static LinkedItems postNote(final Session session, final Person person, final Note note) throws ClientException, ServerException {
        final HttpRequest.Builder builder = HttpRequest.Builder.fromDefaultUrl().setSession(session)
                .setMethod(HttpRequest.Method.POST).appendPath("people").appendPathSuffix(person.getId())
                .appendPath("notes");
        final HttpRequest request = builder.build();
        request.setHandler(new NotesHandler(note.getPersonLocalId(), note.getLocalId()));
        // serializeForPost produces the request body, and updateNote uses the same body for PUT.
        request.setContent(note.serializeForPost());
        request.setPersonId(person.getId());
        HttpExecutor.requireInstance().execute(request);
        return new LinkedItems();
    }

    @Override
    public final LinkedItems getLinkedItemsFor(final Context context, final Session session,
            final SyncParameters syncParameters, final BaseCachedModel relatedModel,
            final BaseCachedModel model) throws ClientException, ServerException {
        // relatedModel must be a Person and model must be a Note, or the casts throw
        // ClassCastException.
        final Person relatedPerson = (Person) relatedModel;
        final Note note = (Note) model;
        return postNote(session, relatedPerson, note);
    }

    @Override
    public final void onPreSync(final Context context, final Session session,
            final SyncParameters syncParameters, final BaseCachedModel model,
            final BaseCachedModel linkedModel) throws ClientException, ServerException {
        final Person person = (Person) model;
        final Note note = (Note) linkedModel;
        // Before sync, a changed note is pushed to the server with PUT.
        updateNote(session, person, note);
    }

    @Override
    public final void onPreSyncPerson(final Context context, final Session session,
            final SyncParameters syncParameters, final Person relatedPerson,
            final BaseCachedModel linkedModel) throws ClientException, ServerException {
        final Note note = (Note) linkedModel;
        updateNote(session, relatedPerson, note);
    }

    private static void updateNote(final Session session, final Person person, final Note note) throws ClientException, ServerException {
        final HttpRequest.Builder builder = HttpRequest.Builder.fromDefaultUrl().setSession(session)
                .setMethod(HttpRequest.Method.PUT).appendPath("people").appendPathSuffix(person.getId())
                .appendPath("notes").appendPathSuffix(note.getId());
        final HttpRequest request = builder.build();
        request.setHandler(new NotesHandler(note.getPersonLocalId(), note.getLocalId()));
        request.setContent(note.serializeForPost());
        request.setPersonId(person.getId());
        HttpExecutor.requireInstance().execute(request);
    }

    @Override
    public final void onPostSync(final Context context, final Session session,
            final SyncParameters syncParameters, final BaseCachedModel model,
            final BaseCachedModel linkedModel) throws ClientException, ServerException {
        final Person person = (Person) model;
        final Note note = (Note) linkedModel;
        // After sync, the note is removed from the server with DELETE.
        deleteNote(session, person, note);
    }

    @Override
    public final void onPostSyncPerson(final Context context, final Session session,
            final SyncParameters syncParameters, final Person relatedPerson,
            final BaseCachedModel linkedModel) throws ClientException, ServerException {
        final Note note = (Note) linkedModel;
        deleteNote(session, relatedPerson, note);
    }

    private static void deleteNote(final Session session, final Person person,
            final Note note) throws ClientException, ServerException {
        final HttpRequest.Builder builder = HttpRequest.Builder.fromDefaultUrl().setSession(session)
                .setMethod(HttpRequest.Method.DELETE).appendPath("people").appendPathSuffix(person.getId())
                .appendPath("notes").appendPathSuffix(note.getId());
        final HttpRequest request = builder.build();
        // The handler gets only the person's local id. Because the method is DELETE, any notes in
        // the reply are saved but no stale cleanup runs.
        request.setHandler(new NotesHandler(note.getPersonLocalId()));
        request.setPersonId(person.getId());
        HttpExecutor.requireInstance().execute(request);
    }
}
