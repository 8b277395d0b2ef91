/*
 * Names the medications path and four print path segments, and maps a reply that may carry
 * medications, medication reminders and calendar events in three top-level arrays. Gson fills the
 * Response fields by the TAG keys, and each getter substitutes an empty list when its array was
 * absent or null, so callers can iterate without null checks.
 */
package com.evvinex.caredroid.careapp.service.api.contract;

import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.MedicationReminder;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Contract for medication endpoint
 */
public class MedicationContract implements BelovedsModuleApi.Contract {

    public static final String ENTITY_PATH_MEDICATIONS = "medications";

    public static final String ENTITY_PATH_MEDICATIONS_PREVIEW_LIST = "print_list";

    public static final String ENTITY_PATH_MEDICATIONS_PREVIEW_WALLET = "print_wallet";

    public static final String ENTITY_PATH_MEDICATIONS_PREVIEW_SCHEDULE = "print_schedule";

    public static final String ENTITY_PATH_MEDICATIONS_PREVIEW_LIST_DETAILS = "print_list_detail";


    /**
     * Response class used to hold the lists of medications, medication reminders and calendar events
     */
    public static final class Response {

        /**
         * Same JSON key that CalendarEventsContract.Response reads, so both shapes pick up
         * calendar_events from a reply.
         */
        public static final String TAG_CALENDAR_EVENTS = "calendar_events";

        public static final String TAG_MEDICATIONS = "medications";

        public static final String TAG_MEDICATION_REMINDERS = "medication_reminders";


        @SerializedName(TAG_MEDICATION_REMINDERS)
        private List<MedicationReminder> mReminderList;

        @SerializedName(TAG_MEDICATIONS)
        private List<Medication> mMedicationList;

        @SerializedName(TAG_CALENDAR_EVENTS)
        private List<CalendarEvent> mCalendarEvents;

        public final List<Medication> getMedicationList() {
            // When the key was missing, a new list is built on each call and never stored, so
            // adding to it changes nothing in the Response.
            return mMedicationList == null ? new ArrayList<Medication>() : mMedicationList;
        }

        public final List<MedicationReminder> getReminderList() {
            // Empty when medication_reminders was absent or null in the JSON; otherwise the parsed
            // list itself.
            return mReminderList == null ? new ArrayList<MedicationReminder>() : mReminderList;
        }

        public final List<CalendarEvent> getCalendarEvents() {
            return mCalendarEvents == null ? new ArrayList<CalendarEvent>() : mCalendarEvents;
        }
    }
}
