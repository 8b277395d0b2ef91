package com.evvinex.caredroid.careapp.ui.modules.medications.common;

import android.content.Context;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.State;
import com.evvinex.caredroid.careapp.ui.utils.EventRecurrenceUtils;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.TimeUtils;
import com.evvinex.caredroid.pods.calendarcommon.EventRecurrence;

import org.joda.time.DateTime;
import org.joda.time.DurationFieldType;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

/**
 * Provide edit for a refill-reminder
 */
public class RefillReminderEdit {
    /*-********************************-*/
    /*-         Members                -*/
    /*-********************************-*/
    private final Context mContext;

    /**
     * Tracks what must happen to the event on save: UNCHANGED, CREATED, UPDATED or DELETED.
     */
    public State.Operation mState = State.Operation.UNCHANGED;
    private CalendarEvent mCalendarEvent;
    private Medication mMedication;

    /*-********************************-*/
    /*-         Constructors           -*/
    /*-********************************-*/
    public RefillReminderEdit(final Context context) {
        super();

        mContext = context;
    }

    /*-********************************-*/
    /*-         Actions                -*/
    /*-********************************-*/

    /**
     * Check if the reminder edition is permitted.
     *
     * @return True, if edition is permitted, false otherwise.
     */
    public boolean isEditionAllowed() {
        boolean editionAllowed = false;

        // Edition needs an active, synced medication, a synced event or no event, and network
        // editing allowed.
        if (isMedicationActive() && isMedicationSynced() && isCalendarEventSynced() && UiUtils.allowNetworkEdition()) {
            editionAllowed = true;
        }

        return editionAllowed;
    }

    /**
     * Retrieve time from edit, or return current time by default.
     *
     * @return {@link org.joda.time.LocalTime}
     */
    public LocalTime getTime() {
        LocalTime localTime = LocalTime.now();

        if (mCalendarEvent != null) {
            // With an event, its stored ISO start gives the time; without one, the current time is
            // the default.
            localTime = DateUtils.parseIsoDateTime(mCalendarEvent.getStartsAt()).toLocalTime();
        }

        return localTime;
    }

    /**
     * Retrieve date from edit, or return the date one month from today by default.
     *
     * @return {@link org.joda.time.LocalDate}
     */
    public LocalDate getDate() {
        // Default date is one month from today, e.g. a call on 15 March gives 15 April.
        LocalDate localDate = LocalDate.now().withFieldAdded(DurationFieldType.months(), 1);

        if (mCalendarEvent != null) {
            localDate = DateUtils.parseIsoDateTime(mCalendarEvent.getStartsAt()).toLocalDate();
        }

        return localDate;
    }

    /**
     * @return Associated refill {@link CalendarEvent}
     */
    public CalendarEvent getCalendarEvent() {
        return mCalendarEvent;
    }

    /**
     * Set parameter related to the reminder edited.
     *
     * @param event Reminder edited.
     */
    public void setCalendarEvent(final CalendarEvent event) {
        mCalendarEvent = event;
    }

    /**
     * @return True, if this edit holds a refill reminder that is not deleted, false otherwise.
     */
    public boolean isRefillReminderSet() {
        return mCalendarEvent != null && mState != State.Operation.DELETED;
    }

    /**
     * Create or update a refill reminder event.
     *
     * @param date Date.
     * @param time Time.
     * @param rRule Recurrence rule.
     * @param description Description.
     */
    public void createOrUpdateRefillReminder(final LocalDate date,
                                             final LocalTime time,
                                             final String rRule,
                                             final String description) {
        // Set up event parameters
        final DateTime startsAt;
        final DateTime endsAt;
        final String startAsIso;
        final String endsAsIso;

        // The start combines today's zone with the given date and time, and the event always lasts
        // one hour.
        startsAt = new DateTime().withTime(time).withDate(date);
        endsAt = startsAt.plusHours(1);

        startAsIso = DateUtils.formatUtcIsoTime(startsAt.getMillis());
        endsAsIso = DateUtils.formatUtcIsoTime(endsAt.getMillis());

        // An existing event is reused only when the medication already has a refill link and an
        // event is loaded; otherwise a new event is created, replacing any held one.
        if (mMedication.getLinks().haveRefillReminderLink() && mCalendarEvent != null) {
            // Current recurrence
            final String currentRRule = mCalendarEvent.getRRule();

            // Both rules are parsed before comparing, so two strings that parse to the same
            // recurrence count as unchanged; an empty rule compares as a default EventRecurrence.
            EventRecurrence currentRecur = new EventRecurrence();
            if (!TextUtils.isEmpty(currentRRule)) {
                EventRecurrenceUtils.parseRRule(currentRecur, currentRRule);
            }

            // New recurrence
            EventRecurrence newRecur = new EventRecurrence();
            if (!TextUtils.isEmpty(rRule)) {
                EventRecurrenceUtils.parseRRule(newRecur, rRule);
            }

            // Check if some field has changed
            final boolean isRRuleChanged = !currentRecur.equals(newRecur);
            // Starts are compared in the same UTC ISO format they are stored in, so a change in
            // that format would mark every event as changed.
            final boolean isStartsAtChanged = !TextUtils.equals(mCalendarEvent.getStartsAt(), startAsIso);
            final boolean isDescriptionChanged = !TextUtils.equals(mCalendarEvent.getDescription(), description);

            // Saving over a deleted reminder revives it as UPDATED; with no change and no deletion
            // the state stays as it was.
            if (isRRuleChanged || isStartsAtChanged || isDescriptionChanged || mState == State.Operation.DELETED) {
                mState = State.Operation.UPDATED;
                mCalendarEvent.setRefillReminderLinkChanged(true);
            }
        } else {
            // Brand new - Create new event associated with the current medication
            mState = State.Operation.CREATED;
            mCalendarEvent = CalendarEvent.create(mMedication.getPersonLocalId());
            mCalendarEvent.setRefillReminderLink(mMedication.getId());
            mCalendarEvent.setRefillReminderLinkChanged(true);
            mCalendarEvent.setAuthorId(SessionController.getInstance().getPersonId());
            mCalendarEvent.setPersonId(mMedication.getPersonId());
            mCalendarEvent.setCreatedAt(TimeUtils.nowUtcString());
            mCalendarEvent.setTitle(mContext.getString(R.string.module_medication_refill_med_name_prefix, mMedication.getName()));
        }

        // Set dates and recursion
        mCalendarEvent.setStartsAt(startAsIso);
        mCalendarEvent.setEndAt(endsAsIso);

        // Time metadata is recomputed after the new start and end are set, so it never reflects
        // the old times.
        mCalendarEvent.computeTimeMetaDatas();
        mCalendarEvent.setRRule(rRule);
        mCalendarEvent.setDescription(description);

        // Reset reminder 1
        mCalendarEvent.setReminder1(0);

    }

    /**
     * Delete the current refill reminder. If it wasn't stored we reset {@link com.evvinex.caredroid.careapp.ui.modules.medications.common.RefillReminderEdit}
     * to its default state.
     */
    public void deleteRefillReminder() {
        // An event that was only created here is dropped and the edit returns to UNCHANGED, so
        // nothing is sent for it.
        if (mState == State.Operation.CREATED) {
            mCalendarEvent = null;
            mState = State.Operation.UNCHANGED;
        } else {
            // A stored event keeps its object and is only marked DELETED, which
            // createOrUpdateRefillReminder can later turn back into UPDATED.
            mState = State.Operation.DELETED;
        }
    }

    /*-*****************************************-*/
    /*-         Assertions / Queries            -*/
    /*-*****************************************-*/

    /**
     * Check whether the associated medication is active.
     *
     * @return True if the associated medication is active, false otherwise.
     */
    public boolean isMedicationActive() {
        // The query methods all assume setMedication was called with a non-null medication.
        return mMedication.isReallyActive();
    }

    /**
     * Check whether the associated medication's sync-state is ok.
     *
     * @return True, if the associated medication's sync-state is ok, false otherwise.
     */
    public boolean isMedicationSynced() {
        return !TextUtils.isEmpty(mMedication.getId()) && !mMedication.isDirty();
    }

    /**
     * Check whether the associated calendar-event's sync-state is ok or if there is none.
     *
     * @return True, if associated calendar-event's sync-state is ok or if associated with none, false otherwise.
     */
    public boolean isCalendarEventSynced() {
        // With no event there is nothing to sync, so this counts as synced; otherwise the event
        // must be neither dirty nor new.
        return mCalendarEvent == null || !mCalendarEvent.isDirty() && !mCalendarEvent.isNew();
    }

    /*-*************************************-*/
    /*-         Accessible methods          -*/
    /*-*************************************-*/

    /**
     * @return Medication associated to the current instance of {@code RefillReminderEdit}
     */
    public Medication getMedication() {
        return mMedication;
    }

    /**
     * Bind a medication to this edit
     *
     * @param medication {@link com.evvinex.caredroid.careapp.model.Medication}.
     */
    public void setMedication(final Medication medication) {
        mMedication = medication;
    }

}
