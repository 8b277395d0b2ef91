/*
 * Synchronizes a person's medications together with their reminders and the calendar event behind
 * each refill reminder. On remote create, new reminders are sent first and their returned ids are
 * linked before the base create. On remote update, each reminder's edition state decides whether
 * it is created, deleted or recreated, and syncRefillEvent then pushes the linked CalendarEvent
 * according to the link's own edition state, partly through a private CalendarEventsConnector.
 * After the base syncModel, one GET per refill reminder fetches its calendar event, and then all
 * alarms are rescheduled. Remote deletes cancel reminder alarms first, and lifecycle callbacks
 * post MedicationsSyncEvent events keyed by person local id.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;
import android.text.TextUtils;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.MedicationsSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.model.LocalLink;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.MedicationReminder;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.State;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.CalendarEventDao;
import com.evvinex.caredroid.careapp.model.dao.MedicationDao;
import com.evvinex.caredroid.careapp.service.api.CalendarEventApi;
import com.evvinex.caredroid.careapp.service.api.MedicationApi;
import com.evvinex.caredroid.careapp.service.api.MedicationRemindersApi;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.exception.NotFoundException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;
import com.evvinex.caredroid.careapp.service.executor.exception.UnprocessableEntityException;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;
import com.evvinex.caredroid.careapp.service.notification.AlertManager;
import com.evvinex.caredroid.careapp.service.notification.alarms.AlarmManager;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;

import java.util.ArrayList;
import java.util.List;
import java.sql.SQLException;

/**
 * Synchronizes all medications related modules
 */
public class MedicationsConnector extends BelovedModuleConnector<Medication> {

    private static final String tag = MedicationsConnector.class.getSimpleName();

    /**
     * Single dependency name reported by getDependencies; the same array instance is returned on
     * every call.
     */
    private static final String[] syncTypes = new String[] { "medications" };

    private MedicationRemindersApi reminderApi = new MedicationRemindersApi();

    private CalendarEventApi calendarEventApi = new CalendarEventApi();

    /**
     * Used by syncRefillEvent to update or delete refill calendar events through the same
     * connector logic as ordinary calendar events.
     */
    private CalendarEventsConnector calendarEventsConnector = new CalendarEventsConnector();

    public MedicationsConnector() {
        // Medications are linked to their person by "person_local_id", with TRUE_FLAG as the final
        // argument.
        super(tag, new MedicationApi(), "person_local_id", TRUE_FLAG);
    }

    @Override
    public final String[] getDependencies() {
        return syncTypes;
    }

    @Override
    public final void onSyncStarted(Person model) {
        EventProvider.getBus().post(MedicationsSyncEvent.start(model.getLocalId()));
    }

    @Override
    public final void onCreateError(Context context, Content content, Exception exception,
            Medication model) {
        // Nothing to do
    }

    @Override
    public final void onUpdateError(Context context, Content content, Exception exception,
            Medication model) {
        // Only a not-found update error is surfaced to the user; other errors produce no event
        // here.
        if (exception instanceof NotFoundException) {
            // Medication no longer exists on the server
            String message = context.getString(R.string.module_medication_sync_modification_discards);
            EventProvider.getBus().post(SyncEvent.entityGone(new CareAppException(message)));
        }
    }

    @Override
    public final void handleUpdateError(Context context, Content content, Exception exception,
                        Medication model) throws SQLException {
        Medication medication = model;
        // Only an UnprocessableEntityException, checked here as a ServerException subtype, is
        // handled locally. The medication's pending changes and rest status are cleared and saved,
        // so it is no longer treated as dirty. Every other error goes to the base handler.
        if (exception instanceof ServerException) {
            if (exception instanceof UnprocessableEntityException) {
                // Server has failed to handle this data, let's reset it
                medication.setIsDirty(false);
                medication.setDirtyFields(null);
                medication.setRestStatus(null);
                // dao comes from the base class; the cleared state is written immediately, before
                // returning.
                dao.update(medication);
                return;
            }
        }
        super.handleUpdateError(context, content, exception, medication);
    }

    @Override
    public final void onSyncFailed(Person model, Exception exception) {
        Person person = model;
        EventProvider.getBus().post(MedicationsSyncEvent.failed(person.getLocalId(),
                new CareAppException("Error while loading the medication for the id=" + person.getLocalId(),
                                    exception)));
    }

    @Override
    public final void onSyncFinished(Person model) {
        Person person = model;
        // Notify that content synchronization is done
        EventProvider.getBus().post(MedicationsSyncEvent.finish(person.getLocalId()));
    }

    /**
     * {@inheritDoc}
     * <p/>
     * Then requests the calendar event of every medication refill reminder of the person, one request each.
     */
    @Override
    public final void syncModel(Context context, Content content, Session session,
                                  SyncParameters parameters, Person owner) throws ClientException, SQLException, ServerException {
        Person person = owner;
        // The base sync runs first, so getRefillReminderIds reads the medications as they are
        // stored after that sync.
        super.syncModel(context, content, session, parameters, person);
        // Fetch the calendar events for each refill reminder
        List<String> reminderIds = getRefillReminderIds(content, person);
        for (String reminderId : reminderIds) {
            // Builds GET people/{person id}/calendar_events/{reminder id}; the refill reminder id
            // is used directly as the calendar event path segment.
            HttpRequest request = HttpRequest.Builder.fromDefaultUrl().setSession(session).setMethod(HttpRequest.Method.GET)
                    .appendPath("people").appendPathSuffix(person.getId()).appendPath("calendar_events").appendPathSuffix(reminderId).build();
            // Each response is processed by a CalendarEventsHandler built with the person's local
            // id.
            request.setHandler(new CalendarEventApi.CalendarEventsHandler(person.getLocalId()));
            request.setPersonId(person.getId());
            // Requests run one after another, one per refill reminder id; when the list is empty,
            // no request is made.
            HttpExecutor.requireInstance().execute(request);
            new LinkedItems();
        }
        // Make sure alarms are scheduled too
        AlertManager.getInstance().scheduleAllAlarms();
    }

    /**
     * {@inheritDoc}
     * <p/>
     * When at least one reminder is edited, each reminder is created, deleted or recreated on the server
     * as its {@link State.Operation} dictates, and the refill reminder event is synced along.
     */
    @Override
    public final void updateRemote(Context context, Content content, Session session,
                              SyncParameters parameters, Person owner, Medication slave) throws SQLException, ClientException, ServerException {
        Person person = owner;
        Medication medication = slave;
        List<MedicationReminder> reminders = medication.getReminders();
        // With no reminders, only the refill event is synced before the base update.
        if (reminders.isEmpty()) {
            syncRefillEvent(context, content, session, parameters, person, medication);
        } else {
            boolean medicationReminderEdited = false;
            List<MedicationReminder> localReminders = medication.getReminders();
            // Check if we have at least one medication reminder that needs edition
            if (!localReminders.isEmpty()) {
                for (MedicationReminder localReminder : localReminders) {
                    // The scan stops at the first reminder whose operation is anything other than
                    // UNCHANGED.
                    if (localReminder.getEdition().getOperation() != State.Operation.UNCHANGED) {
                        medicationReminderEdited = true;
                        break;
                    }
                }
            }
            // Without edited reminders only the refill event is synced
            if (medicationReminderEdited) {
                for (MedicationReminder reminder : reminders) {
                    // syncRefillEvent runs once per changed reminder. For example, with reminders
                    // [CREATED, UNCHANGED, DELETED], the first is created and its id linked, and
                    // the refill event is synced. The second is skipped. The third is deleted on
                    // the server, its id unlinked, and the refill event is synced a second time.
                    if (reminder.getEdition().getOperation() == State.Operation.CREATED) {
                        LinkedItems linkedItems = MedicationRemindersApi.createReminder(session, person, reminder);
                        linkReminderId(medication, linkedItems);
                        syncRefillEvent(context, content, session, parameters, person, medication);
                    } else if (reminder.getEdition().getOperation() == State.Operation.DELETED) {
                        syncReminder(context, content, session, parameters, person, medication, reminder);
                        medication.getLinks().removeReminderId(reminder.getId());
                        syncRefillEvent(context, content, session, parameters, person, medication);
                    } else if (reminder.getEdition().getOperation() == State.Operation.UPDATED) {
                        // An update is carried out as delete then create. The old reminder is
                        // deleted and unlinked and the refill event synced, and only then is the
                        // reminder created again and its new id linked.
                        syncReminder(context, content, session, parameters, person, medication, reminder);
                        medication.getLinks().removeReminderId(reminder.getId());
                        syncRefillEvent(context, content, session, parameters, person, medication);
                        LinkedItems linkedItems = MedicationRemindersApi.createReminder(session, person, reminder);
                        linkReminderId(medication, linkedItems);
                    }
                }
            } else {
                syncRefillEvent(context, content, session, parameters, person, medication);
            }
        }
        // Handle the common code
        super.updateRemote(context, content, session, parameters, person, medication);
    }

    /**
     * Link the medication to the newly created reminder ID
     * @param mMedication The owner of the reminder
     * @param linkedItems The result of the reminder.create API call
     */
    private static void linkReminderId(Medication mMedication, LinkedItems linkedItems) {
        // Only the first returned reminder's id is linked; a result with no MedicationReminder
        // entry, or an empty list, leaves the links unchanged.
        if (linkedItems.containsKey(MedicationReminder.class)) {
            List<MedicationReminder> reminders = linkedItems.getItems(MedicationReminder.class);
            if (!reminders.isEmpty()) {
                mMedication.getLinks().addReminderId(reminders.get(0).getId());
            }
        }
    }

    /**
     * Deletes the reminder on the server, then cancels its alarm
     * @param context      {@link android.content.Context}
     * @param content      {@link com.evvinex.caredroid.careapp.content.Content}
     * @param session      {@link com.evvinex.caredroid.careapp.model.base.Session}
     * @param parameters   {@link com.evvinex.caredroid.careapp.model.base.SyncParameters}
     * @param mPerson      The owner of the medication
     * @param mMedication  The owner of the reminder
     * @param mReminder    The current reminder being sync
     */
    private void syncReminder(Context context, Content content, Session session,
                              SyncParameters parameters, Person mPerson, Medication mMedication,
                              MedicationReminder mReminder) throws SQLException {
        try {
            // A failed delete goes to handleDeleteError with the medication instead of
            // propagating, and the finally block cancels the reminder's alarm whether or not the
            // delete succeeded.
            MedicationRemindersApi.deleteReminder(session, mPerson, mMedication, mReminder);
        } catch (Exception exception) {
            handleDeleteError(content, exception, mMedication);
        } finally {
            AlarmManager.cancelAlarm(context, MedicationReminder.class, mReminder.getId());
        }
    }

    @Override
    public final void createRemote(Context context, Content content, Session session,
                                SyncParameters parameters, Person model, Medication slave) throws ClientException, SQLException, ServerException {
        Person mPerson = model;
        Medication mMedication = slave;
        List<MedicationReminder> reminders = mMedication.getReminders();
        if (!reminders.isEmpty()) {
            // Create the new reminders first
            for (MedicationReminder reminder : reminders) {
                // On create, only reminders marked CREATED are sent; any other operation is
                // ignored here.
                if (reminder.getEdition().getOperation() == State.Operation.CREATED) {
                    LinkedItems linkedItems = MedicationRemindersApi
                            .createReminder(session, mPerson, reminder);
                    linkReminderId(mMedication, linkedItems);
                }
            }
        }
        // Handle the common code
        super.createRemote(context, content, session, parameters, mPerson, mMedication);
    }

    @Override
    public final void deleteRemote(Context context, Content content, Session session,
                                   SyncParameters parameters, Person owner, Medication slave) throws SQLException {
        Person mPerson = owner;
        Medication mMedication = slave;
        // Cancel the alarms
        MedicationApi.cancelReminderAlarms(context, mMedication);
        super.deleteRemote(context, content, session, parameters, mPerson, mMedication);
    }

    /***
     * Queries for all the medications belonging to a specific person, and obtain
     * the list of IDs of their medication refill reminders.
     *
     * @param content      {@link Content} An interface to the persisted data
     * @param person       {@link Person} The member associated to the medication
     * @return A list of IDs for all medication refill reminders
     */
    private static List<String> getRefillReminderIds(Content content, Person person) {
        List<String> eventIds = new ArrayList<>();
        MedicationDao medicationDao = (MedicationDao) content.getDao(Medication.class);

        try {
            // Loads every stored medication of the person by "person_local_id".
            List<Medication> medications = medicationDao.queryBuilder()
                    .where()
                    .eq("person_local_id", person.getLocalId())
                    .query();
            if (medications != null && !medications.isEmpty()) {
                for (Medication medication : medications) {
                    // Only medications whose links report a refill reminder contribute an id, so
                    // the list can be shorter than the medication list.
                    if (medication.getLinks().haveRefillReminderLink()) {
                        eventIds.add(medication.getLinks().getRefillReminderId());
                    }
                }
            }
        } catch (Exception e) {
            // Query errors are reported and not rethrown; the ids collected so far, possibly none,
            // are returned, and syncModel then makes that many requests.
            CareDroidBugReport.reportWithException(tag, "Failed to query medications", e);
        }

        return eventIds;
    }

    /**
     * Synchronizes a CalendarEvent originating from a Medication
     * Checks calendar event local link, and sync request based on Operation
     *
     * @param context     {@link Context}
     * @param content     {@link Content}
     * @param session     {@link Session}
     * @param parameters  {@link SyncParameters}
     * @param person      {@link Person}
     * @param medication  {@link Medication}
     */
    private void syncRefillEvent(Context context, Content content, Session session, SyncParameters parameters,
                                Person person, Medication medication) throws SQLException, ClientException, ServerException {
        CalendarEventDao eventDao = (CalendarEventDao) content.getDao(CalendarEvent.class);
        // The refill link is read from the local links, which carry the edition state, while
        // server ids are written to getLinks(). With no link or no matching stored event, nothing
        // is done.
        LocalLink link = medication.getLocalLinks().getRefillReminderLink();
        if (link != null) {
            // The stored event is matched by "foreign_link_id" against the link's foreign link,
            // and only the first match is used.
            CalendarEvent event = eventDao.queryBuilder().where().eq("foreign_link_id", link.getForeignLink())
                    .queryForFirst();
            if (event != null) {
                LinkedItems items;
                switch (link.getEditionState().getOperation()) {
                    case CREATED:
                        // The event is posted directly. If the response includes medications, the
                        // one whose server id equals this medication's id (TextUtils.equals, so
                        // two null ids also match) passes its refill calendar event id to this
                        // medication's links.
                        items = CalendarEventApi.createEvent(session, person, event);
                        if (items.containsKey(Medication.class)) {
                            for (Medication medica : items.getItems(Medication.class)) {
                                if (TextUtils.equals(medica.getId(), medication.getId())) {
                                    medication.getLinks().mRefillReminderCalenderEventId = medica.getLinks().mRefillReminderCalenderEventId;
                                }
                            }
                        }
                        break;
                    case UPDATED:
                        // Updates go through the shared calendar connector, with the person as
                        // owner.
                        calendarEventsConnector.updateRemote(context, content, session, parameters, person, event);
                        break;
                    case DELETED:
                        List<CalendarEvent> events = new ArrayList<>();
                        events.add(event);
                        // The event is sent as a one-element list, then deleted locally. Every
                        // stored event sharing its non-empty recurring event id is deleted too, so
                        // the whole series disappears from local storage together.
                        calendarEventsConnector.syncDeleted(context, content, session, parameters, person, events);
                        eventDao.delete(event);
                        // Delete also all events with the same recurring event id
                        String recurringEventId = event.getRecurringEventId();
                        if (!TextUtils.isEmpty(recurringEventId)) {
                            DeleteBuilder<CalendarEvent, Long> deleteBuilder = eventDao.deleteBuilder();
                            deleteBuilder.where().eq("recurring_event_id", recurringEventId);
                            eventDao.delete(deleteBuilder.prepare());
                        }
                        break;
                    // UNCHANGED, or any other operation, sends no request.
                    default:
                        break;
                }
            }
        }
    }
}
