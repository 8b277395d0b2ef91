/*
 * Checks the sentence EventRecurrenceFormatter.getRepeatString builds from a recurrence rule
 * string. Each case goes through format, which parses the rule and formats it with the Robolectric
 * application's context and resources. The cases cover how weekly rules name their days, the
 * optional end-of-series part, and other frequencies, one of which gives null.
 */
package com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.res.Resources;

import com.evvinex.caredroid.careapp.AppTestRunner;
import com.evvinex.caredroid.pods.calendarcommon.EventRecurrence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The sentence the calendar editor shows for an event's recurrence rule (job 8).
 */
@RunWith(AppTestRunner.class)
public class EventRecurrenceFormatterTest {

    /**
     * Each call parses its rule into a new EventRecurrence, so one case never sees the fields of
     * another. displayEnd is passed straight to the formatter. The expected texts are whatever the
     * runtime application's resources produce.
     */
    private static String format(String rrule, boolean displayEnd) {
        final Context context = RuntimeEnvironment.getApplication();
        final Resources resources = context.getResources();
        final EventRecurrence recurrence = new EventRecurrence();
        recurrence.parse(rrule);
        return EventRecurrenceFormatter.getRepeatString(context, resources, recurrence, displayEnd);
    }

    @Test
    public void weeklyRulesNameTheirDays() throws Exception {
        // One day gets its long name, several their medium names, in the rule's order.
        assertEquals("Weekly on Monday", format("FREQ=WEEKLY;BYDAY=MO", false));
        assertEquals("Weekly on Mon, Wed", format("FREQ=WEEKLY;BYDAY=MO,WE", false));
        // INTERVAL=2 changes the lead from "Weekly" to "Every 2 weeks", and the single day still
        // gets its long name.
        assertEquals("Every 2 weeks on Friday", format("FREQ=WEEKLY;INTERVAL=2;BYDAY=FR", false));
        // All five days from Monday to Friday become one weekday phrase instead of a list of five
        // medium names.
        assertEquals("Every weekday (Mon–Fri)", format("FREQ=WEEKLY;BYDAY=MO,TU,WE,TH,FR", false));
    }

    @Test
    public void endOfSeriesIsAddedOnlyWhenAsked() throws Exception {
        // With displayEnd true, COUNT=3 adds "; for 3 times" after the day. The next case keeps
        // COUNT but passes false, and the suffix is gone.
        assertEquals("Weekly on Tuesday; for 3 times", format("FREQ=WEEKLY;BYDAY=TU;COUNT=3", true));
        assertEquals("Weekly on Tuesday", format("FREQ=WEEKLY;BYDAY=TU;COUNT=3", false));
    }

    @Test
    public void otherFrequencies() throws Exception {
        assertEquals("Monthly", format("FREQ=MONTHLY", false));
        assertEquals("Yearly", format("FREQ=YEARLY", false));
        // Frequencies below a day are not shown.
        assertNull(format("FREQ=HOURLY", false));
    }
}
