/*
 * Checks how recurrence rule strings become reminder days, and how EventRecurrence parses, prints
 * and rejects rules.
 */
package com.evvinex.caredroid.careapp.service.notification.alarms;

import static org.junit.Assert.assertEquals;

import com.evvinex.caredroid.careapp.AppTestRunner;
import com.evvinex.caredroid.pods.calendarcommon.EventRecurrence;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Reminder days from recurrence rules (EventRecurrence parsing, through the alarms' DaysOfWeek).
 */
@RunWith(AppTestRunner.class)
public class DaysOfWeekTest {

    @Test
    public void weeklyRuleGivesItsDaysAndDailyRuleEveryDay() throws Exception {
        // The input lists Sunday first, but the output starts the week on Monday, so Sunday comes
        // last; a daily rule prints as the single word Daily.
        assertEquals("Monday, Wednesday, Sunday", DaysOfWeek.fromRrule("FREQ=WEEKLY;BYDAY=SU,MO,WE").toDisplayString(false));
        assertEquals("Daily", DaysOfWeek.fromRrule("FREQ=DAILY").toDisplayString(false));
    }

    @Test
    public void reminderEveryThreeDaysStartedYesterdayIsDueTheDayAfterTomorrow() throws Exception {
        final String yesterday = DateTime.now().minusDays(1).toString();
        // With INTERVAL=3 starting yesterday, reminders fall yesterday, then three days after
        // that, which is the day after tomorrow; asked from that day, the next one is 0 days away.
        assertEquals(0, DaysOfWeek.fromRecurrence("FREQ=DAILY;INTERVAL=3", yesterday).daysUntilNext(DateTime.now().plusDays(2)));
    }

    @Test
    public void ruleRoundTripsAndBadRulesAreRefused() throws Exception {
        final EventRecurrence er = new EventRecurrence();
        // The RRULE: prefix is accepted and dropped, and toString writes the parts in its own
        // order, with UNTIL before INTERVAL.
        er.parse("RRULE:FREQ=MONTHLY;INTERVAL=3;BYMONTHDAY=-1;UNTIL=20301231T000000Z");
        assertEquals("FREQ=MONTHLY;UNTIL=20301231T000000Z;INTERVAL=3;BYMONTHDAY=-1", er.toString());
        final EventRecurrence same = new EventRecurrence();
        same.parse(er.toString());
        assertEquals(er, same);
        assertEquals(er.hashCode(), same.hashCode());
        // Each rule fails for a different reason: no FREQ, an unknown FREQ, FREQ given twice, an
        // unknown weekday, or a month outside 1 to 12.
        for (String bad : new String[]{"INTERVAL=2", "FREQ=OFTEN", "FREQ=DAILY;FREQ=WEEKLY", "FREQ=WEEKLY;BYDAY=XX", "FREQ=YEARLY;BYMONTH=13"}) {
            try {
                er.parse(bad);
                throw new AssertionError("accepted " + bad);
            } catch (EventRecurrence.InvalidFormatException expected) {
                // refused
            }
        }
    }
}
