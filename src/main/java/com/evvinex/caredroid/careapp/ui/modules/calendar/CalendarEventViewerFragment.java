package com.evvinex.caredroid.careapp.ui.modules.calendar;

import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;

/**
 * The viewer a tap on an event asks for (CalendarFragment on a view event request, the agenda):
 * the event shown in its editor, so it can be changed and saved (an occurrence of a repeating
 * event for all of them or this one only).
 */
@ModuleFragment(action = "viewer", name = {"calendar", "all_calendars"})
public class CalendarEventViewerFragment extends CalendarEditFragment
{
    public static CalendarEventViewerFragment newInstance(Uri uri)
    {
        CalendarEventViewerFragment viewerFragment = setupInstance(new CalendarEventViewerFragment(), uri);
        // Kept across configuration changes, so the event being edited isn't rebuilt on rotation.
        viewerFragment.setRetainInstance(true);
        return viewerFragment;
    }
}
