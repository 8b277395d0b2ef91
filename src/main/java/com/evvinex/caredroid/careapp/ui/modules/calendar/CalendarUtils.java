/*
 * Loads every stored calendar event through its DAO, recomputes each event's time metadata and
 * writes it back, reporting any failure rather than throwing it to the caller.
 */
package com.evvinex.caredroid.careapp.ui.modules.calendar;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.model.dao.CalendarEventDao;

import java.util.List;

public class CalendarUtils {

    private static final String TAG = CalendarUtils.class.getCanonicalName();

    public static void updateTimeZone() {
        // The catch wraps the whole pass, so an exception on one event stops the loop and the
        // remaining events are not recomputed.
        try {
            CalendarEventDao dao = (CalendarEventDao) Content.getInstance().getDao(CalendarEvent.class);
            List<CalendarEvent> calendarEvents = dao.queryForAll();
            if (calendarEvents != null && calendarEvents.size() > 0) {
                for (CalendarEvent calendarEvent : calendarEvents) {
                    calendarEvent.computeTimeMetaDatas();
                    dao.update(calendarEvent);
                }
            }
        } catch (Exception e) {
            CareDroidBugReport.reportWithException(TAG, "Failed to update calendar events when the timezone changed", e);
        }
    }

}
