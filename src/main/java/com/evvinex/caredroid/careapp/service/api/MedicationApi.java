/*
 * Keeps a person's medications and their reminders in step with the server through the sync hooks
 * of BelovedsModuleApi. The linked-item hooks either POST one new medication or GET the person's
 * whole list, the pre-sync hooks PUT local changes and the post-sync hooks DELETE a medication.
 * Each of these requests is built under people/{personId}/medications. Every request except DELETE
 * gets a MedicationsHandler. The handler parses the response, attaches each medication's reminders
 * by id and saves the medications. On a GET it also removes stored medications the server no
 * longer lists and cancels alarms of reminders no longer linked. loadMedicationsById and
 * collectReminderIds build the stale sets that the handler prunes.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.MedicationReminder;
import com.evvinex.caredroid.careapp.model.MedicationReminderList;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.MedicationDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;
import com.evvinex.caredroid.careapp.service.api.contract.MedicationContract;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;
import com.evvinex.caredroid.careapp.service.notification.alarms.AlarmManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.sql.SQLException;

import org.apache.commons.io.IOUtils;

@SuppressLint("LogTagMismatch")
public final class MedicationApi extends BelovedsModuleApi {


    private static final String TAG = MedicationApi.class.getSimpleName();

    /**
     * Previously stored medications of a person, keyed by their server id
     */
    private static class MedicationStaleRefs extends HashMap<String, Medication> {
    }

    /**
     * Reminder ids linked from the medications stored before the sync, in link order. Duplicates
     * are kept, and remove(Object) drops only the first occurrence of an id.
     */
    private static class ReminderStaleRefs extends ArrayList<String> {
    }

    /*
    **********************************************************************************
    * Implementation
    **********************************************************************************
    */

    @Override
    public final LinkedItems getLinkedItemsForPerson(final Context context, final Session session, final SyncParameters parameters, final Person person, final BaseCachedModel model) throws ClientException, ServerException {
        // The model must be a Medication, or the cast throws ClassCastException. This POSTs it and
        // returns the empty LinkedItems from create, not anything the server sent back.
        return create(session, person, (Medication) model);
    }

    @Override
    public final LinkedItems getLinkedItems(final Context context, final Session session, final SyncParameters parameters, final BaseCachedModel model) throws ClientException, ServerException {
        // The model here is the Person itself, so this hook downloads that person's full
        // medication list.
        return getPersonLinkedItems(session, parameters, (Person) model);
    }

    @Override
    public final LinkedItems getLinkedItemsFor(final Context context, final Session session, final SyncParameters parameters, final BaseCachedModel model, final BaseCachedModel linkedModel) throws ClientException, ServerException {
        // Same POST as getLinkedItemsForPerson, except that the person arrives as the model and
        // the medication as linkedModel.
        return create(session, (Person) model, (Medication) linkedModel);
    }

    @Override
    public final void onPreSyncPerson(final Context context, final Session session, final SyncParameters parameters, final Person person, final BaseCachedModel model) throws ClientException, ServerException {
        // Pushes local edits to an existing medication, so the medication must already carry its
        // server id for the PUT path.
        update(session, person, (Medication) model);
    }

    @Override
    public final void onPreSync(final Context context, final Session session, final SyncParameters parameters, final BaseCachedModel model, final BaseCachedModel linkedModel) throws ClientException, ServerException {
        update(session, (Person) model, (Medication) linkedModel);
    }

    @Override
    public final void onPostSyncPerson(final Context context, final Session session, final SyncParameters parameters, final Person person, final BaseCachedModel model) throws ClientException, ServerException {
        // Removes the medication on the server; the local row and its alarms are not touched here.
        delete(session, person, (Medication) model);
    }

    @Override
    public final void onPostSync(final Context context, final Session session, final SyncParameters parameters, final BaseCachedModel model, final BaseCachedModel linkedModel) throws ClientException, ServerException {
        delete(session, (Person) model, (Medication) linkedModel);
    }

    /*
    **********************************************************************************
    * API Calls
    **********************************************************************************
    */

    /**
     * Get the linked medications for a given Person
     *
     * @param session    The session we're working with
     * @param parameters The sync parameters
     * @param person     The person
     */
    @Override
    public final LinkedItems getPersonLinkedItems(final Session session, final SyncParameters parameters, final Person person) throws ClientException, ServerException {
        // Builds a path such as people/{personId}/medications, using the person's server id rather
        // than its local id.
        final HttpRequest request = HttpRequest.Builder.fromDefaultUrl()
                .setSession(session)
                .setMethod(HttpRequest.Method.GET)
                .appendPath("people")
                .appendPathSuffix(person.getId())
                .appendPath("medications")
                .build();
        // Only the person's local id is bound; the handler reads it back through getPrimaryValue
        // to tie every received medication to this person.
        final MedicationsHandler handler = new MedicationsHandler(person.getLocalId());
        request.setHandler(handler);
        request.setPersonId(person.getId());
        HttpExecutor.requireInstance().execute(request);
        // Returns the handler's own linkedItems field, which the code shown in this file never
        // fills.
        return handler.linkedItems;
    }

    // update a given medication
    private static void update(final Session session, final Person person, final Medication medication) throws ClientException, ServerException {
        final HttpRequest request = HttpRequest.Builder.fromDefaultUrl()
                .setSession(session)
                .setMethod(HttpRequest.Method.PUT)
                .appendPath("people")
                .appendPathSuffix(person.getId())
                .appendPath("medications")
                .appendPathSuffix(medication.getId())
                .build();
        // Binds both local ids: the person id becomes the handler's primary value, and the
        // medication id becomes the secondary value passed to ContentProcessor.save.
        final MedicationsHandler handler = new MedicationsHandler(medication.getPersonLocalId(), medication.getLocalId());
        request.setHandler(handler);
        request.setContent(medication.serializeForPost());
        request.setPersonId(person.getId());
        // The PUT response runs through the same handler, which saves what comes back but skips
        // the stale purge because the method is not GET.
        HttpExecutor.requireInstance().execute(request);
    }

    // create a new medication
    private static LinkedItems create(final Session session, final Person person, final Medication medication) throws ClientException, ServerException {
        final HttpRequest request = HttpRequest.Builder.fromDefaultUrl()
                .setSession(session)
                .setMethod(HttpRequest.Method.POST)
                .appendPath("people")
                .appendPathSuffix(person.getId())
                .appendPath("medications")
                .build();
        final MedicationsHandler handler = new MedicationsHandler(medication.getPersonLocalId(), medication.getLocalId());
        request.setHandler(handler);
        request.setContent(medication.serializeForPost());
        request.setPersonId(person.getId());
        HttpExecutor.requireInstance().execute(request);
        // A fresh LinkedItems is returned, so anything the handler collected is not passed to the
        // caller.
        return new LinkedItems();
    }

    // delete a medication
    private static void delete(final Session session, final Person person, final Medication medication) throws ClientException, ServerException {
        final HttpRequest request = HttpRequest.Builder.fromDefaultUrl()
                .setSession(session)
                .setMethod(HttpRequest.Method.DELETE)
                .appendPath("people")
                .appendPathSuffix(person.getId())
                .appendPath("medications")
                .appendPathSuffix(medication.getId())
                .build();
        // No handler is set, so the DELETE response body is not parsed and nothing local changes.
        request.setPersonId(person.getId());
        HttpExecutor.requireInstance().execute(request);
    }

    /*
    **********************************************************************************
    * Alarm
    **********************************************************************************
    */

    public static void cancelReminderAlarms(final Context context, final Medication medication) {
        // A null medication is ignored. A medication with no reminders cancels nothing.
        if (medication != null) {
            final MedicationReminderList reminders = medication.getReminders();
            if (!reminders.isEmpty()) {
                for (final MedicationReminder reminder : reminders) {
                    // Alarms are keyed by reminder id, so a reminder without an id cannot have a
                    // registered alarm to cancel and is skipped.
                    if (!TextUtils.isEmpty(reminder.getId())) {
                        AlarmManager.cancelAlarm(context, MedicationReminder.class, reminder.getId());
                    }
                }
            }
        }
    }

    /*
    **********************************************************************************
    * Handlers
    **********************************************************************************
    */

    /**
     * Handler storing the medications and reminders returned by the server
     */
    public static class MedicationsHandler extends BaseJsonHandler {


        private static final String TAG = MedicationsHandler.class.getSimpleName();

        /**
         * Linked items returned to the caller
         */
        private LinkedItems linkedItems = new LinkedItems();

        /**
         * @param linkedPersonLocalId The local id of the person owning the medications
         */
        public MedicationsHandler(final long linkedPersonLocalId) {
            super(linkedPersonLocalId);
        }

        /**
         * Used for PUT and POST, where the saved medication must be matched to its existing local
         * row through the second id.
         */
        public MedicationsHandler(final long linkedPersonLocalId, final long linkedMedicationLocalId) {
            super(linkedPersonLocalId, linkedMedicationLocalId);
        }

        /**
         * Parses the medications and reminders, saves them, and on a GET purges stale local data.
         * It throws HandlerException on any failure.
         */
        @Override
        public final void handleJson(final Context context, final HttpRequest request, final HttpResponse response, final Content content) throws HandlerException {
            // The request is logged only when the "CZSync" tag is enabled at DEBUG level.
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d(TAG, "request=" + request.toString());

            }

            Reader reader = response.getCharStream();

            try {
                // parse response
                MedicationContract.Response jsonResponse = GsonFactory.getModelsFactoryDeserializer().fromJson(reader, MedicationContract.Response.class);

                // maintain prev medications linked to passed Person
                MedicationDao medicationDao = (MedicationDao) content.getDao(Medication.class);
                // Snapshot of what was stored before this response, taken before any save so that
                // the loop below can strike off every medication the server still returns.
                final MedicationStaleRefs prevMedications = loadMedicationsById(medicationDao, getPrimaryValue());
                // maintain prev reminders linked to passed Person
                ReminderStaleRefs prevReminders = collectReminderIds(prevMedications);

                // fetch received data
                final List<Medication> receivedPrescriptions = jsonResponse.getMedicationList();
                // Reminders arrive as a flat list, not nested in medications. Each medication's
                // links name the reminder ids it owns.
                final List<MedicationReminder> receivedReminders = jsonResponse.getReminderList();

                // save received medications with their linked reminders
                MedicationDao dao = (MedicationDao) content.getDao(Medication.class);
                // Each received medication is re-bound to this handler's person, given a fresh
                // reminder list when it has reminder links, and saved.
                for (Medication prescription : receivedPrescriptions) {
                    // bind received prescription to passed Person
                    prescription.setPersonLocalId(getPrimaryValue());

                    // reminder: one prescription could be linked to multiple reminders
                    if (prescription.getLinks().haveRemindersLink()) {

                        // initialize a list of sub items
                        prescription.mReminders = new MedicationReminderList();

                        // for each, find associated reminder id
                        for (String reminderId : prescription.getLinks().getIds()) {
                            // remove associated reminder id from prev sync, to avoid dropping it later
                            prevReminders.remove(reminderId);

                            // find associated reminder
                            MedicationReminder intentReminder = findReminderById(receivedReminders, reminderId);

                            // if found, add the reminder to list
                            if (intentReminder != null) {
                                // A linked id that is missing from the received reminders adds
                                // nothing. Its id was still removed from prevReminders above, so
                                // its alarm is not cancelled.
                                prescription.mReminders.add(intentReminder);
                            }
                        }
                    }

                    // save prescription
                    ContentProcessor.save(dao, prescription, getSecondaryValue());

                    // remove saved prescription from prev sync, otherwise it is deleted below
                    prevMedications.remove(prescription.getId());
                }

                // purge stale items only on a full GET
                if (request.getMethod() == HttpRequest.Method.GET) {
                    // Only a GET lists the person's full set; a PUT or POST response handled here
                    // would make every other stored medication look stale. Example: stored A links
                    // r1 and r2, stored B links r3, and the GET returns only A linking r1. B is
                    // deleted with its reminder alarms cancelled, then r2 and r3 are cancelled
                    // again from prevReminders.
                    for (Medication deleted : prevMedications.values()) {
                        // delete entity
                        medicationDao.deleteById(deleted.getLocalId());
                        // cancel associated alarms: for reminders associated to that prescription
                        cancelReminderAlarms(context, deleted);
                    }

                    // cancel alarms of reminders that are no longer linked
                    if (!prevReminders.isEmpty())
                        for (String reminderId : prevReminders)
                            AlarmManager.cancelAlarm(context, MedicationReminder.class, reminderId);
                }
            } catch (Exception e) {
                // SQL, parsing and runtime failures all surface to the executor as a single
                // HandlerException with the cause attached.
                throw new HandlerException(request, "Failed to parse: " + TAG, e);
            } finally {
                // The response stream is closed on both the success and the failure path.
                IOUtils.closeQuietly(reader);
            }
        }

        /**
         * Linear search that returns the first reminder with an equal id, or null when none
         * matches or the list is empty. TextUtils.equals treats two null ids as equal.
         */
        private static MedicationReminder findReminderById(List<MedicationReminder> reminders, String reminderId) {
            if (reminders.size() > 0) {
                for (MedicationReminder medicationReminder : reminders) {
                    if (TextUtils.equals(medicationReminder.getId(), reminderId)) {
                        return medicationReminder;
                    }
                }

            }

            return null;
        }

    }

    /**
     * Loads only the person's medications that already have a server id, so local drafts without
     * one are never seen as stale and never purged. If two rows share a server id, the later one
     * overwrites the earlier one in the map.
     */
    static MedicationStaleRefs loadMedicationsById(MedicationDao medicationDao, long personLocalId) throws SQLException {
        final MedicationStaleRefs prevMedications = new MedicationStaleRefs();
        final QueryBuilder<Medication, Long> prevMedicationsBuilder = medicationDao.queryBuilder();
        Where<Medication, Long> prevMedicationWhere = prevMedicationsBuilder.where();
        prevMedicationWhere.eq("person_local_id", personLocalId).and().isNotNull("id");
        List<Medication> prevMedicationList = (medicationDao.query(prevMedicationsBuilder.prepare()));
        if (prevMedicationList != null && prevMedicationList.size() > 0) {
            for (Medication medication : prevMedicationList) {
                prevMedications.put(medication.getId(), medication);
            }
        }
        return prevMedications;
    }

    /**
     * Gathers the reminder ids linked from every previously stored medication, keeping duplicates,
     * and returns an empty list when no medications were stored.
     */
    static ReminderStaleRefs collectReminderIds(MedicationStaleRefs prevMedications) {
        ReminderStaleRefs reminds = new ReminderStaleRefs();
        for (Medication value : prevMedications.values()) {
            reminds.addAll(value.getLinks().getIds());
        }
        return reminds;
    }
}
