/*
 * Subclassing TypeToken keeps the generic List of CalendarEvent.ResponsiblePerson available at
 * runtime. The given calendar event is held in a final field.
 */
package com.evvinex.caredroid.careapp.model;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class CalendarEventResponsiblePeopleType extends TypeToken<List<CalendarEvent.ResponsiblePerson>> {
    final CalendarEvent calendarEvent;

    CalendarEventResponsiblePeopleType(final CalendarEvent calendarEvent) {
        this.calendarEvent = calendarEvent;
    }
}
