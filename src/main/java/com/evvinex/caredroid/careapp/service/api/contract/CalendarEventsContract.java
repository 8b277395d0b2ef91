/*
 * Names the calendar events path and maps its JSON reply, whose top-level calendar_events and
 * medications arrays Gson fills into the Response fields. The getters spare callers a null check
 * when a key is missing.
 */
package com.evvinex.caredroid.careapp.service.api.contract;

import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Contract for calendar events endpoint
 */
public class CalendarEventsContract implements BelovedsModuleApi.Contract {

    public static final String ENTITY_PATH_CALENDAR_EVENTS = "calendar_events";


    /**
     * Response class used to hold the list of calendar events
     */
    public static final class Response {

        public static final String TAG_CALENDAR_EVENTS = "calendar_events";

        public static final String TAG_MEDICATIONS = "medications";


        @SerializedName(TAG_MEDICATIONS)
        private List<Medication> mMedicationList;

        @SerializedName(TAG_CALENDAR_EVENTS)
        private List<CalendarEvent> mCalendarEvents;

        public final List<Medication> getMedicationList() {
            // A missing key yields a fresh empty list on every call that is not stored in the
            // field, so items added to it are lost; a parsed list is returned itself, so changes
            // to it persist.
            return mMedicationList == null ? new ArrayList<Medication>() : mMedicationList;
        }

        public final List<CalendarEvent> getCalendarEvents() {
            return mCalendarEvents == null ? new ArrayList<CalendarEvent>() : mCalendarEvents;
        }
    }
}
