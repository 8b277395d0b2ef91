/*
 * Syncs beloveds (people the user cares for) between the server and the local OrmLite database,
 * and sends the create, update, delete and invitation requests for them. Each request is built
 * with HttpRequest.Builder and run through HttpExecutor. The JSON response goes to
 * BelovedsHandler, which streams the top-level object and hands the "beloveds", "contacts",
 * "dossiers" and "helpers" arrays to their own save routines. A full GET also works out which
 * beloveds the server no longer returns. It deletes those people and every row that points at
 * them, strips them from the calendar and medication-scan metadata, resets alarms and then
 * refreshes referral cohorts.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidPicasso;
import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.controller.ReferralController;
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.AdherenceEvent;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.model.Card;
import com.evvinex.caredroid.careapp.model.CareGiverSettings;
import com.evvinex.caredroid.careapp.model.Comment;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.Helper;
import com.evvinex.caredroid.careapp.model.InboxConversation;
import com.evvinex.caredroid.careapp.model.InboxMessage;
import com.evvinex.caredroid.careapp.model.Invitation;
import com.evvinex.caredroid.careapp.model.Journal;
import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.Metadata;
import com.evvinex.caredroid.careapp.model.Note;
import com.evvinex.caredroid.careapp.model.Order;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.evvinex.caredroid.careapp.model.ScansSession;
import com.evvinex.caredroid.careapp.model.Service;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.TempUploadFile;
import com.evvinex.caredroid.careapp.model.Todo;
import com.evvinex.caredroid.careapp.model.Upload;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.ContactDao;
import com.evvinex.caredroid.careapp.model.dao.DossierDao;
import com.evvinex.caredroid.careapp.model.dao.MetadataDao;
import com.evvinex.caredroid.careapp.model.dao.PersonDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.service.executor.handler.VoidHandler;
import com.evvinex.caredroid.careapp.service.notification.AlertManager;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;

import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Static-only holder for the beloved requests; the handler class is nested so that the settings
 * and invitation flows can share the same request and handler patterns.
 */
@SuppressLint("LogTagMismatch")
public final class BelovedsApi
{
    // Logging
    private static final String logTag = BelovedsApi.class.getSimpleName();

    public interface Contract extends BelovedsModuleApi.Contract {}

    /**
     * Parses a beloveds response and writes it into the local database; one instance is attached
     * to each request and runs once per response.
     */
    public static class BelovedsHandler extends BaseJsonHandler
    {
        // Logging
        private static final String logTag = BelovedsHandler.class.getSimpleName();

        public BelovedsHandler()
        {
            // Used by fetchBeloveds for the whole list; a secondary value of 0 is what
            // handleBeloveds treats as a complete sync, where it clears the Helper table.
            super(0L);
        }

        public BelovedsHandler(long personLocalId)
        {
            // Used when the response holds a single beloved (createBeloved, and
            // updateBelovedSelfCare with isPrimary) so the saved person keeps this existing local
            // id.
            super(0L, personLocalId);
        }

        /**
         * Sections are handled in whatever order the server sends them, and unknown keys are
         * skipped. The stale map is built before parsing and shrinks as beloveds arrive, so after
         * parsing it holds only people the server no longer lists.
         */
        @Override
        public void handleJson(Context context, HttpRequest request, HttpResponse response, Content content)
                throws HandlerException, SQLException, IOException
        {
            if (Log.isLoggable("CZSync", Log.DEBUG))
            {
                Log.d(logTag, "request=" + request.toString());
            }

            // Get the Reader from the response
            JsonReader reader = new JsonReader(response.getCharStream());

            try
            {
                Gson gson = GsonFactory.getModelsFactoryDeserializer();

                // Fetch all the known beloveds into a map, so we can remove stales at the end
                ContentProcessor.StaleRefs staleRefs = loadBelovedRefs(content);

                // Loop through the response components
                reader.beginObject();
                while (reader.hasNext())
                {
                    String name = reader.nextName();
                    // getSecondaryValue() is passed as the person local id, so a handler built
                    // with the no-arg constructor makes the section handlers take their full-sync
                    // paths.
                    if (name.equals("beloveds"))
                    {
                        handleBeloveds(context, content, reader, gson, getSecondaryValue(), staleRefs);
                    }
                    else if (name.equals("contacts"))
                    {
                        handleContacts(content, reader, gson, getSecondaryValue());
                    }
                    else if (name.equals("dossiers"))
                    {
                        handleDossiers(content, reader, gson, getSecondaryValue());
                    }
                    else if (name.equals("helpers"))
                    {
                        handleHelpers(content, reader, gson);
                    }
                    else
                    {
                        // skipValue consumes the whole nested value, keeping the reader positioned
                        // on the next name.
                        reader.skipValue();
                    }
                }
                reader.endObject();

                // If it was a complete GET, delete the beloveds that are stale, then fix the referrals
                if (request.getMethod() == HttpRequest.Method.GET)
                {
                    // Removes the Person rows still left in the map; the loop below then clears
                    // their dependent tables, keyed by the same local ids.
                    ContentProcessor.deleteStaleRefs(content, Person.class, staleRefs);
                    if(staleRefs.size() > 0)
                    {
                        // Held as Object because the delete helpers hand it straight to the query
                        // builder's eq.
                        Object localId;
                        for(Map.Entry<String, Long> staleBeloved : staleRefs.entrySet())
                        {
                            // Each entry maps remote id to local id; for an entry ("p-9", 42L)
                            // every table below loses its rows whose person_local_id is 42.
                            localId = staleBeloved.getValue().longValue();

                            deleteReferencingRows(Note.class, "person_local_id", localId);
                            deleteReferencingRows(Todo.class, "person_local_id", localId);
                            deleteReferencingRows(Upload.class, "person_local_id", localId);
                            deleteReferencingRows(CalendarEvent.class, "person_local_id", localId);
                            deleteReferencingRows(Medication.class, "person_local_id", localId);
                            deleteReferencingRows(AdherenceEvent.class, "person_local_id", localId);
                            deleteReferencingRows(AdherenceDataPoint.class, "person_local_id", localId);
                            deleteReferencingRows(Card.class, "person_local_id", localId);
                            deleteReferencingRows(Order.class, "person_local_id", localId);
                            deleteReferencingRows(SampleReminder.class, "person_local_id", localId);
                            deleteReferencingRows(Service.class, "person_local_id", localId);
                            deleteReferencingRows(Dossier.class, "person_local_id", localId);
                            deleteReferencingRows(Contact.class, "person_local_id", localId);
                            deleteReferencingRows(Invitation.class, "person_local_id", localId);
                            deleteReferencingRows(CareGiverSettings.class, "person_local_id", localId);
                            deleteReferencingRows(Settings.class, "person_local_id", localId);
                            deleteReferencingRows(ScansSession.class, "person_local_id", localId);
                            // These three tables have child rows keyed by the parent's local id,
                            // so the children are deleted through a subquery before the parents
                            // go.
                            deleteWithChildren(InboxConversation.class, "person_local_id", localId, InboxMessage.class, "conversation_local_id");
                            deleteWithChildren(Journal.class, "person_local_id", localId, Comment.class, "journal_entry_local_id");
                            deleteWithChildren(Sample.class, "person_local_id", localId, Measurement.class, "parent_local_id");

                            // Update Metadata
                            final String remoteId = staleBeloved.getKey();
                            // Wrapped separately so a metadata failure is reported but the loop
                            // still moves on to the next stale beloved.
                            try
                            {
                                // Update all events metadata with removed beloveds
                                final MetadataDao metadataDao = (MetadataDao)content.getDao(Metadata.class);
                                final QueryBuilder<Metadata, Long> builder = metadataDao.queryBuilder();
                                // The calendar query metadata stores a serialized QueryMap keyed
                                // by beloved remote id; the removed beloved's key is dropped and
                                // the value is written back only if it was present.
                                builder.where().eq("type", "calendar_query");
                                final Metadata metadata = metadataDao.queryForFirst(builder.prepare());
                                if (metadata != null && !TextUtils.isEmpty(metadata.getValue()))
                                {
                                    final CalendarEvent.QueryMap map = CalendarEvent.QueryMap.deserialize(metadata.getValue());
                                    if (map != null && map.containsKey(remoteId))
                                    {
                                        map.remove(remoteId);
                                        metadata.setValue(map.serialize());
                                        metadataDao.update(metadata);
                                    }
                                }

                                // Update medication scans session from metadata
                                builder.reset();
                                builder.where().eq("type", "medication_scans_status");
                                final Metadata scansMetadata = metadataDao.queryForFirst(builder.prepare());
                                if (scansMetadata != null && !TextUtils.isEmpty(scansMetadata.getValue()))
                                {
                                    // Same pattern as the calendar map: the scan status is keyed
                                    // by remote id and rewritten only when the key existed.
                                    final ScansSession.BelovedsScanStatus scanStatus = ScansSession.BelovedsScanStatus.deserialize(scansMetadata.getValue());
                                    if (scanStatus != null && scanStatus.containsKey(remoteId))
                                    {
                                        scanStatus.remove(remoteId);
                                        scansMetadata.setValue(scanStatus.serialize());
                                        metadataDao.update(scansMetadata);
                                    }
                                }
                            }
                            catch (Exception e)
                            {
                                CareDroidBugReport.reportWithException(logTag, "Failed to update metadata in case of a stales beloved", e);
                            }
                        }

                        // Reset all the alarms
                        AlertManager.getInstance().resetAlarms();
                    }

                    // Update referrals for all synced people
                    updateReferrals(context, content);
                }
            }
            catch (JsonParseException e)
            {
                // Only JSON syntax errors are wrapped with the request; SQL and IO exceptions
                // propagate unchanged.
                throw new HandlerException(request, "Failed to parse: " + logTag, e);
            }
            finally
            {
                // Closing in finally releases the response stream even when parsing or a database
                // write throws.
                IOUtils.closeQuietly(reader);
            }
        }

        /**
         * Reads the beloveds array one Person at a time with the shared reader and saves each one.
         * It rebuilds that person's helper links and takes each returned remote id out of
         * staleRefs so it survives the stale deletion.
         */
        private static void handleBeloveds(Context context, Content content, JsonReader reader, Gson gson, long personLocalId,
                ContentProcessor.StaleRefs staleRefs) throws SQLException, IOException
        {
            if (Log.isLoggable("CZSync", Log.DEBUG))
            {
                Log.d(logTag, "Starting handling beloveds");
            }

            // On a full sync every helper link is rebuilt from the people below, so the table is
            // emptied first; for a single beloved the existing rows stay and new ones are added.
            if (personLocalId == 0)
            {
                // For now, remove all the helpers on a complete sync
                TableUtils.clearTable(content.getDatabaseHelper().getConnectionSource(), Helper.class);
            }

            reader.beginArray();
            while (reader.hasNext())
            {
                PersonDao personDao = (PersonDao)content.getDao(Person.class);

                Person person = gson.fromJson(reader, Person.class);
                // The flag must be set because loadBelovedRefs selects only is_beloved rows, so a
                // person saved without it would never be checked for staleness on later syncs.
                person.setIsBeloved(true);

                // Keep the local own-guestbook flag when handling a single beloved
                if (personLocalId != 0)
                {
                    // The server copy carries no own-guestbook value worth keeping here, so the
                    // flag is copied from the existing local row before saving overwrites it.
                    Person personById = OrmLiteUtils.findPersonById(personLocalId);
                    person.setOwnGuestbook(personById.isOwnGuestbook());
                }

                // The returned reference carries the local id the person was saved under, which
                // the helper rows store alongside the remote id.
                Reference reference = ContentProcessor.save(personDao, person, personLocalId);

                // Update the Helpers table
                if (person.getHelpers() != null)
                {
                    for (String helperId : person.getHelpers())
                    {
                        // One Helper row per helper id, linking it to both the beloved's remote id
                        // and local id.
                        Helper helper = Helper.create(helperId, person.getId(), reference.getId());
                        content.getDao(Helper.class).create(helper);
                    }
                }

                // Marks this beloved as still present; for example, with A and B stored locally
                // and only A in the response, B stays in the map and is deleted later.
                staleRefs.remove(person.getId());
            }
            reader.endArray();

            if (Log.isLoggable("CZSync", Log.DEBUG))
            {
                Log.d(logTag, "End handling beloveds");
            }
        }

        /**
         * Saves each contact that names the person it belongs to as a child of that Person, found
         * by remote id; contacts without that id are read and dropped.
         */
        public static void handleContacts(Content content, JsonReader reader, Gson gson, long personLocalId) throws SQLException, IOException
        {
            if (Log.isLoggable("CZSync", Log.DEBUG))
            {
                Log.d(logTag, "Starting handling contacts");
            }

            PersonDao personDao = (PersonDao)content.getDao(Person.class);
            ContactDao contactDao = (ContactDao)content.getDao(Contact.class);
            reader.beginArray();
            while (reader.hasNext())
            {
                Contact contact = gson.fromJson(reader, Contact.class);

                String contactForPersonId = contact.getContactForPersonId();
                if (contactForPersonId != null)
                {
                    contact.setIsContactForPerson(true);

                    // saveChild links the contact to its parent Person through the person_local_id
                    // column, using personLocalId from the handler.
                    ContentProcessor.saveChild(personDao, Person.class, contactForPersonId, contactDao, contact,
                            "person_local_id", personLocalId);
                    // Invalidate the cached avatar of the person
                    CareDroidPicasso.invalidateAvatar(contact.getPersonLocalId());
                }
            }
            reader.endArray();

            if (Log.isLoggable("CZSync", Log.DEBUG))
            {
                Log.d(logTag, "End handling contacts");
            }
        }

        /**
         * Saves each dossier as a child of the Person whose remote id it carries, linked through
         * person_local_id.
         */
        public static void handleDossiers(Content content, JsonReader reader, Gson gson, long personLocalId) throws SQLException, IOException
        {
            if (Log.isLoggable("CZSync", Log.DEBUG))
            {
                Log.d(logTag, "Starting handling dossiers");
            }

            PersonDao personDao = (PersonDao)content.getDao(Person.class);
            DossierDao dossierDao = (DossierDao)content.getDao(Dossier.class);
            reader.beginArray();
            while (reader.hasNext())
            {
                Dossier dossier = gson.fromJson(reader, Dossier.class);

                ContentProcessor.saveChild(personDao, Person.class, dossier.getPersonId(), dossierDao, dossier,
                        "person_local_id", personLocalId);
            }
            reader.endArray();

            if (Log.isLoggable("CZSync", Log.DEBUG))
            {
                Log.d(logTag, "End handling dossiers");
            }
        }

        /**
         * Helpers are stored as plain Person rows; a helper that already exists locally is left
         * unchanged, so only new ones are inserted.
         */
        private static void handleHelpers(Content content, JsonReader reader, Gson gson) throws SQLException, IOException
        {
            if (Log.isLoggable("CZSync", Log.DEBUG))
            {
                Log.d(logTag, "Starting handling helpers");
            }

            // Save each helper as a person if it doesn't exist already
            PersonDao personDao = (PersonDao)content.getDao(Person.class);
            reader.beginArray();
            while (reader.hasNext())
            {
                Person helper = gson.fromJson(reader, Person.class);
                // The lookup is passed no local id, so the match depends only on the helper object
                // itself.
                if (ContentProcessor.findExisting(personDao, helper, null) == null)
                {
                    personDao.create(helper);
                }
            }
            reader.endArray();

            if (Log.isLoggable("CZSync", Log.DEBUG))
            {
                Log.d(logTag, "End handling helpers");
            }
        }

        /**
         * Builds a map from remote id to local id for every beloved stored locally. Only the base
         * columns are loaded to keep the query light. Rows with a null remote id have not reached
         * the server yet, so they are left out and can never be deleted as stale.
         */
        private static ContentProcessor.StaleRefs loadBelovedRefs(Content content) throws SQLException
        {
            ContentProcessor.StaleRefs staleRefs = new ContentProcessor.StaleRefs();

            QueryBuilder builder = content.getDao(Person.class).queryBuilder();
            builder.selectColumns(BaseCachedModel.BASE_COLUMNS).where().eq("is_beloved", true).and()
                    .isNotNull("id");

            final List<Person> people = (List<Person>) content.getDao(Person.class).query(builder.prepare());
            if (people != null)
            {
                for (Person person : people)
                {
                    staleRefs.put(person.getId(), person.getLocalId());
                }
            }

            return staleRefs;
        }

        /**
         * Pushes each synced person's cohort to the referral controller; people that are new or
         * have unsent local changes are skipped, so their pending values are not reported.
         */
        private static void updateReferrals(Context context, Content content) throws SQLException
        {
            QueryBuilder builder = content.getDao(Person.class).queryBuilder();
            builder.where()
                    .isNotNull("id")
                    .and()
                    .eq("is_dirty", false)
                    .and()
                    .eq("is_new", false);

            final List<Person> people = (List<Person>) builder.query();
            if (people != null)
            {
                for (Person person : people)
                {
                    ReferralController.getInstance(context).updateCohort(person.getId(), person.getCohort());
                }
            }
        }

        /**
         * Deletes every row of the given table whose column equals the local id. Failures are
         * reported and swallowed so one table's error does not stop the rest of the cleanup.
         */
        private static <T extends BaseCachedModel> void deleteReferencingRows(Class<T> clazz, String idColumn, Object localId)
        {
            try
            {
                // Goes through the global Content instance, not the handler's content argument.
                BaseDao dao = Content.getInstance().getDao(clazz);
                DeleteBuilder builder = dao.deleteBuilder();
                builder.where().eq(idColumn, localId);
                dao.delete(builder.prepare());
            }
            catch (Exception e)
            {
                CareDroidBugReport.reportWithException(logTag, "Failed to delete refs in foreign entity", e);
            }
        }

        /**
         * Deletes child rows whose foreign column is in the set of parent _id values matching the
         * filter, then deletes those parents. The order matters: once the parents are gone the
         * subquery would find nothing and the children would be orphaned. Failures are reported
         * and swallowed.
         */
        private static <T extends BaseCachedModel, V extends BaseCachedModel> void deleteWithChildren(Class<T> clazz, String idColumn, Object value,
                Class<V> childClazz, String childForeignColumn)
        {
            try
            {
                final BaseDao<T> parentDao = Content.getInstance().getDao(clazz);
                final BaseDao<V> subDao = Content.getInstance().getDao(childClazz);

                QueryBuilder<T, Long> parentBuilder = parentDao.queryBuilder();
                parentBuilder.selectColumns("_id");
                parentBuilder.where().eq(idColumn, value);

                DeleteBuilder<V, Long> childAdherenceBuilder = subDao.deleteBuilder();
                // The query builder is used as an IN subquery, so the child delete runs as a
                // single statement.
                childAdherenceBuilder.where().in(childForeignColumn, parentBuilder);
                subDao.delete(childAdherenceBuilder.prepare());

                DeleteBuilder<T, Long> parentBuilder2 = parentDao.deleteBuilder();
                parentBuilder2.where().eq(idColumn, value);
                parentDao.delete(parentBuilder2.prepare());
            }
            catch (Exception e)
            {
                CareDroidBugReport.reportWithException(logTag, "Failed to delete parent/child refs in foreign entity", e);
            }
        }
    }

    /**
     * Uploads the contact's local avatar file as a temporary upload. On success it stores the
     * returned uuid as both the temporary upload id and the avatar value, then returns it. It
     * returns null when the uuid is empty. On a ServerException the contact is marked as failed to
     * upload its picture before the exception is rethrown.
     */
    public static String uploadAvatar(Context context, Content content, Session session, SyncParameters syncParameters,
            Contact contact) throws HandlerException, SQLException, ClientException, ServerException
    {
        String avatarUrl = null;
        try
        {
            TempUploadFile tempUploadFile = TempUploadApi.uploadTempFile(session,
                    TempUploadFile.create(TempUploadFile.Kind.AVATAR_PHOTO, "image/jpeg"),
                    new File(contact.getAvatarMedium()));
            if (!TextUtils.isEmpty(tempUploadFile.getUuid()))
            {
                avatarUrl = tempUploadFile.getUuid();
                contact.setTemporaryUploadUuid(avatarUrl);
                contact.setAvatarMedium(avatarUrl);
            }
        }
        catch (Exception e)
        {
            if (e instanceof ServerException)
            {
                ContentProcessor.updateRestStatus(content, Contact.class, contact, e,
                        RestStatus.STATUS_FAILED_TO_UPLOAD_PICTURE);
            }
            throw e;
        }
        return avatarUrl;
    }

    // ----------------------------------------------------------------------------------
    // Public methods
    // ----------------------------------------------------------------------------------

    public static void fetchBeloveds(Session session) throws HandlerException, ClientException, ServerException
    {
        // Setup a new HttpRequest for beloveds
        HttpRequest request = HttpRequest.Builder.fromDefaultUrl()
                                                 .setSession(session)
                                                 .setMethod(HttpRequest.Method.GET)
                                                 .appendPath("beloveds")
                                                 .build();

        // Built with no person id, so the handler treats the response as the complete list, and
        // the GET enables the stale deletion.
        request.setHandler(new BelovedsHandler());

        // Pipe the request to the executor
        HttpExecutor.requireInstance().execute(request);
    }

    /**
     * Sends an invitation on behalf of the session's own person. If that person is not in the
     * local database nothing is sent and no error is raised.
     */
    public static void sendInvitation(Session session, Invitation invitation) throws HandlerException, SQLException, ClientException, ServerException
    {
        final Person primaryPerson = Content.getInstance().getDao(Person.class).queryBuilder()
                .where().eq("id", session.getPersonId()).queryForFirst();
        if (primaryPerson != null)
        {
            // Setup a new HttpRequest for invitation
            final HttpRequest request = HttpRequest.Builder.fromDefaultUrl()
                    .setSession(session)
                    .setMethod(HttpRequest.Method.POST)
                    .appendPath("caregiver_requests")
                    .build();

            // The invitation response is stored under the primary person's local id.
            request.setHandler(new InvitationApi.InvitationHandler(primaryPerson.getLocalId()));
            request.setContent(invitation.getContent());

            // Pipe the request to the executor
            HttpExecutor.requireInstance().execute(request);
        }
    }

    /**
     * No handler is set, so the response body is not parsed here; the person id is attached to the
     * request.
     */
    public static void deleteBeloved(Session session, Person person) throws HandlerException, ClientException, ServerException
    {
        // Setup a new HttpRequest to remove
        HttpRequest request = HttpRequest.Builder.fromDefaultUrl()
                                                 .setSession(session)
                                                 .setMethod(HttpRequest.Method.DELETE)
                                                 .appendPath("beloveds").appendPathSuffix(person.getId()).build();

        request.setPersonId(person.getId());

        // Pipe the request to the executor
        HttpExecutor.requireInstance().execute(request);
    }

    // ----------------------------------------------------------------------------------
    // PUT BELOVED (UPDATE) DETAILS
    // ----------------------------------------------------------------------------------

    public static void updateBeloved(Session session, Person person) throws HandlerException, ClientException, ServerException
    {
        // Non-primary updates use a VoidHandler, so the server's reply is not written back
        // locally.
        updateBelovedSelfCare(session, person, false);
    }

    /**
     * PUTs the person's beloved fields to the self-care endpoint; only for the primary person is
     * the response parsed back into the existing local row.
     */
    public static void updateBelovedSelfCare(Session session, Person person, boolean isPrimary) throws HandlerException, ClientException, ServerException
    {
        HttpRequest request = HttpRequest.Builder.fromDefaultUrl()
                .setSession(session)
                .setMethod(HttpRequest.Method.PUT)
                .appendPath("people").appendPathSuffix(person.getId())
                .appendPath("self_care")
                .build();

        request.setHandler(isPrimary ? new BelovedsHandler(person.getLocalId()) : new VoidHandler());
        request.setContent(person.serializeBelovedForPost());

        // Pipe the request to the executor
        HttpExecutor.requireInstance().execute(request);
    }

    // ----------------------------------------------------------------------------------
    // CREATE A NEW BELOVED
    // ----------------------------------------------------------------------------------

    public static void createBeloved(Session session, Person person) throws HandlerException, ClientException, ServerException
    {
        // Setup a new HttpRequest to create
        HttpRequest request = HttpRequest.Builder.fromDefaultUrl()
                                                 .setSession(session)
                                                 .setMethod(HttpRequest.Method.POST)
                                                 .appendPath("beloveds")
                                                 .build();

        // Setup the handler for POST response
        request.setHandler(new BelovedsHandler(person.getLocalId()));

        // Set the content for add beloved (sub object)
        request.setContent(person.serializeBelovedForPost());

        // The POST response goes to BelovedsHandler with the new person's local id, so the server
        // copy replaces the local row; being a POST, it skips stale deletion.
        HttpExecutor.requireInstance().execute(request);
    }
}
