package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;
import android.util.Log;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.ContactDao;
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
 * Sync API for a person's contacts: create, read, update and delete under people/{id}/contacts.
 */
public final class ContactsApi extends BelovedsModuleApi {

    private static final String contactsLogTag = ContactsApi.class.getSimpleName();

    /**
     * Create contact
     * 
     * @param context
     *            The context
     * @param session
     *            The session
     * @param csp
     *            sync parameters
     * @param resourceObject
     *            resource object
     * @param data
     *            data to create
     * @return LinkedItems
     */
    @Override
    public final LinkedItems getLinkedItemsForPerson(Context context, Session session, SyncParameters csp, Person resourceObject,
            BaseCachedModel data) throws ClientException, ServerException {
        // A create posts the contact and lets the handler save the reply onto the existing local
        // row.
        return createContact(session, resourceObject, (Contact) data);
    }

    /**
     * Get linked items
     * 
     * @param context
     *            The context
     * @param session
     *            The session
     * @param csp
     *            sync parameters
     * @param resourceObject
     *            resource object
     * @return LinkedItems
     */
    @Override
    public final LinkedItems getLinkedItems(Context context, Session session, SyncParameters csp, BaseCachedModel resourceObject) throws ClientException, ServerException {
        return getPersonLinkedItems(session, csp, (Person) resourceObject);
    }

    /**
     * Create contact for the given parent
     * 
     * @param context
     *            The context
     * @param session
     *            The session
     * @param csp
     *            sync parameters
     * @param parent
     *            parent person
     * @param content
     *            contact to create
     * @return LinkedItems
     */
    @Override
    public final LinkedItems getLinkedItemsFor(Context context, Session session, SyncParameters csp, BaseCachedModel parent,
            BaseCachedModel content) throws ClientException, ServerException {
        // Despite its name, getLinkedItemsFor posts a new contact; it does the same as create.
        return createContact(session, (Person) parent, (Contact) content);
    }

    /**
     * Update contact
     * 
     * @param context
     *            The context
     * @param session
     *            The session
     * @param csp
     *            sync parameters
     * @param person
     *            resource object
     * @param data
     *            data to update
     */
    @Override
    public final void onPreSyncPerson(Context context, Session session, SyncParameters csp, Person person, BaseCachedModel data) throws ClientException, ServerException {
        putContact(session, person, (Contact) data);
    }

    /**
     * Update contact for the given parent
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
        putContact(session, (Person) parent, (Contact) object);
    }

    @Override
    public final void onPostSyncPerson(Context context, Session session, SyncParameters id, Person person, BaseCachedModel data) throws ClientException, ServerException {
        // A delete sends no body, and its handler gets only the person local id.
        deleteContact(session, person, (Contact) data);
    }

    /**
     * Delete contact for the given parent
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
        // After a sync, pending local deletions are sent to the server with the same DELETE.
        deleteContact(session, (Person) parent, (Contact) object);
    }

    /**
     * Get person contacts
     * 
     * @param session
     *            The session
     * @param csp
     *            sync parameters
     * @param resourceObject
     *            resource object
     * @return LinkedItems
     */
    @Override
    public final LinkedItems getPersonLinkedItems(Session session, SyncParameters csp, Person resourceObject) throws ClientException, ServerException {
        // A GET returns every contact of the person; handleJson then prunes local contacts that
        // are absent from the reply.
        HttpRequest request = HttpRequest.Builder.fromDefaultUrl().setSession(session).setMethod(HttpRequest.Method.GET)
                .appendPath("people").appendPathSuffix(resourceObject.getId()).appendPath("contacts").build();

        ContactsHandler handler = new ContactsHandler(resourceObject.getLocalId());
        request.setHandler(handler);
        request.setPersonId(resourceObject.getId());

        // Get
        HttpExecutor.requireInstance().execute(request);

        return new LinkedItems();
    }

    private static LinkedItems createContact(Session session, Person resourceObject, Contact data) throws ClientException, ServerException {
        HttpRequest request = HttpRequest.Builder.fromDefaultUrl().setSession(session).setMethod(HttpRequest.Method.POST)
                .appendPath("people").appendPathSuffix(resourceObject.getId()).appendPath("contacts").build();

        // The second value is the contact's local id, so the server reply is merged into that row
        // instead of being added as a duplicate.
        ContactsHandler handler = new ContactsHandler(data.getPersonLocalId(), data.getLocalId());
        request.setHandler(handler);
        request.setContent(data.serializeForPost());
        request.setPersonId(resourceObject.getId());

        // Post
        HttpExecutor.requireInstance().execute(request);

        return new LinkedItems();
    }

    private static void putContact(Session session, Person resourceObject, Contact data) throws ClientException, ServerException {
        // Updates and deletes address the contact by its server id, so that id must already be
        // set.
        HttpRequest request = HttpRequest.Builder.fromDefaultUrl().setSession(session).setMethod(HttpRequest.Method.PUT)
                .appendPath("people").appendPathSuffix(resourceObject.getId()).appendPath("contacts")
                .appendPathSuffix(data.getId()).build();

        ContactsHandler handler = new ContactsHandler(data.getPersonLocalId(), data.getLocalId());
        request.setHandler(handler);
        request.setContent(data.serializeForPost());
        request.setPersonId(resourceObject.getId());

        // Put
        HttpExecutor.requireInstance().execute(request);
    }

    private static void deleteContact(Session session, Person resourceObject, Contact data) throws ClientException, ServerException {
        HttpRequest request = HttpRequest.Builder.fromDefaultUrl().setSession(session).setMethod(HttpRequest.Method.DELETE)
                .appendPath("people").appendPathSuffix(resourceObject.getId()).appendPath("contacts")
                .appendPathSuffix(data.getId()).build();

        ContactsHandler handler = new ContactsHandler(data.getPersonLocalId());
        request.setHandler(handler);
        request.setPersonId(resourceObject.getId());

        // Delete
        HttpExecutor.requireInstance().execute(request);
    }

    /**
     * Json callback handler
     */
    public static class ContactsHandler extends BaseJsonHandler {

        /**
         * The two constructor arguments are stored as the primary value (person local id) and the
         * secondary value (a local id to keep).
         */
        private static final String contactsHandlerLogTag = ContactsHandler.class.getSimpleName();

        /**
         * Constructor, stores local person id
         * 
         * @param localPersonId
         *            local person id
         */
        public ContactsHandler(long localPersonId) {
            super(localPersonId);
        }

        /**
         * The parameter names say "note", but callers pass a person local id and a contact local
         * id.
         */
        public ContactsHandler(long localNoteId, long noteLocalId) {
            super(localNoteId, noteLocalId);
        }

        /*
         * (non-Javadoc)
         * @see com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler#handleJson(android.content.Context ,
         * com.evvinex.caredroid.careapp.service.executor.HttpRequest, com.evvinex.caredroid.careapp.service.executor.HttpResponse,
         * com.evvinex.caredroid.careapp.content.Content)
         */
        @Override
        public final void handleJson(Context context, HttpRequest request, HttpResponse response, Content content)
                throws HandlerException, IOException {
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d(contactsHandlerLogTag, "request=" + request.toString());
            }

            JsonReader reader = new JsonReader(response.getCharStream());

            try {
                // Lets the SQLException handler below compile
                if (false) {
                    throw (SQLException) null;
                }

                // Contact model parser
                Gson gson = GsonFactory.getModelsFactoryDeserializer();

                // Start finding stale entries
                ContentProcessor.StaleRefs staleRefs = ContentProcessor.findStaleRefsWhere(content, Contact.class, "person_local_id",
                        getPrimaryValue(), "is_contact_for_person", false);

                reader.beginObject(); // Reader start

                // Handle elements
                while (reader.hasNext()) {
                    String name = reader.nextName();

                    // "comments" and "journal_entries" may appear in the reply and are
                    // deliberately skipped.
                    if (name.equals("comments")) {
                        reader.skipValue(); // Ignore
                    } else if (name.equals("journal_entries")) {
                        // We have journal entries here
                        reader.skipValue(); // Ignore
                    } else if (name.equals("contacts")) {
                        handleContacts(content, reader, gson, getPrimaryValue(), getSecondaryValue(), staleRefs);
                    } else {
                        reader.skipValue(); // Skip value for objects we are not interested in
                    }
                }

                reader.endObject(); // end of reader

                // Process stale refs
                if (request.getMethod() == HttpRequest.Method.GET) {
                    // Deletion runs only after a GET; POST, PUT and DELETE replies hold only one
                    // contact, which would wrongly mark all the others as stale.
                    ContentProcessor.deleteStaleRefs(content, Contact.class, staleRefs);
                }

            } catch (JsonParseException ex) {
                // JSON and SQL failures are both wrapped as HandlerException, so callers see a
                // single error type.
                throw new HandlerException(request, "Failed to parse: " + contactsHandlerLogTag, ex);
            } catch (SQLException ex) {
                throw new HandlerException(request, "Failed to parse: " + contactsHandlerLogTag, ex);
            } finally {
                // Close the reader in any case
                IOUtils.closeQuietly(reader);
            }
        }

        /**
         * preserveLocalId is the local row to reuse for a created or updated contact. When it was
         * not set, its value comes from BaseJsonHandler's default.
         */
        private static void handleContacts(Content content, JsonReader reader, Gson gson, long personLocalId, long preserveLocalId,
                ContentProcessor.StaleRefs staleRefs) throws IOException, SQLException {
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d(contactsHandlerLogTag, "Starting handling contacts");
            }

            ContactDao contactsDao = (ContactDao) content.getDao(Contact.class);

            reader.beginArray(); // List start

            // Handle elements
            while (reader.hasNext()) {
                Contact contact = gson.fromJson(reader, Contact.class);

                // Contacts that point to a person are not saved here; they are still removed from
                // the stale set below, so they are never deleted.
                if (contact.getContactForPersonId() == null) { // Only contacts not linked to a person
                    // The row is tied to the person being synced and flagged as not person-linked,
                    // which matches the stale-ref filter.
                    contact.setPersonLocalId(personLocalId);
                    contact.setIsContactForPerson(false);

                    // Save merged, forcing the parsed place suggestions onto the local item
                    ContentProcessor.saveMerged(contactsDao, contact, preserveLocalId, new ContentProcessor.ForceMergeCallback() {

                        // This copies the parameter, so the callback holds the id regardless of
                        // outer scope.
                        private final long localId = preserveLocalId;

                        @Override
                        public void onMerge(BaseCachedModel parsedItem, BaseCachedModel localItem) {
                            Contact parsed = (Contact)parsedItem;
                            Contact local = (Contact)localItem;
                            // Only place suggestions are forced from the server copy onto the
                            // existing local item; getMergeColumns must list the same column.
                            local.setPlaceSuggestions(parsed.getPlaceSuggestions());
                        }

                        @Override
                        public String[] getMergeColumns() {
                            return new String[] { "place_suggestions" };
                        }

                        @Override
                        public long getForcedLocalId() {
                            return localId;
                        }
                    });
                }

                // Runs for every parsed contact, whether it was saved or not, so any id in the
                // reply keeps its local row.
                staleRefs.remove(contact.getId());
            }

            reader.endArray(); // List end

            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d(contactsHandlerLogTag, "End handling contacts");
            }
        }
    }

    /**
     * Contract interface of this API
     */
    private interface Contract extends BelovedsModuleApi.Contract {

    }


}
