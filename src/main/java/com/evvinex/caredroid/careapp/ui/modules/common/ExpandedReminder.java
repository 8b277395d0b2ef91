/*
 * Groups a parent's reminders by their parsed recurrence rule, collecting each group's remind-at
 * times in time order. It then builds one readable description per group and keys it to that
 * group's time list. The constructor does both steps once, grouping first, because formatting
 * reads only the grouped map.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.content.Context;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.base.Reminder;
import com.evvinex.caredroid.careapp.ui.utils.EventRecurrenceUtils;
import com.evvinex.caredroid.careapp.ui.utils.Formatter;
import com.evvinex.caredroid.careapp.utils.StringExt;
import com.evvinex.caredroid.pods.calendarcommon.EventRecurrence;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ExpandedReminder<T> {

    /**
     * Reminders whose RRules parse to equal EventRecurrence keys, by that class's equals and
     * hashCode, share one entry.
     */
    public static class ConsolidatedReminders extends HashMap<EventRecurrence, BaseRemindersEdit.RemindAtList> {}
    public static class ConsolidatedFormattedReminders extends HashMap<String, BaseRemindersEdit.RemindAtList> {}

    public final T mParent;
    public final ConsolidatedReminders mConsolidatedReminders = new ConsolidatedReminders();
    /**
     * Each key is the full description text, mapped to the same time list held in
     * mConsolidatedReminders.
     */
    public final ConsolidatedFormattedReminders mConsolidatedFormattedReminders = new ConsolidatedFormattedReminders();
    public final ReminderProvider<T> mReminderProvider;

    /**
     * Supplies the reminders to group. It is called once per consolidate run.
     */
    public interface ReminderProvider<T> {
        List<? extends Reminder> getReminders(T parent);
    }

    // ------------------------------------------------------
    // Constructors
    // ------------------------------------------------------

    public ExpandedReminder(Context context, String dateSuffix, T parent, ReminderProvider<T> accessor) {
        mParent = parent;
        mReminderProvider = accessor;

        // The order matters: format iterates mConsolidatedReminders, so it would see an empty map
        // if run before consolidate.
        consolidate();
        format(context, dateSuffix);
    }

    // ------------------------------------------------------
    // Initialization
    // ------------------------------------------------------

    private void consolidate() {
        mConsolidatedReminders.clear();

        for (Reminder reminder : mReminderProvider.getReminders(mParent)) {
            EventRecurrence eventRecurrence = EventRecurrenceUtils.parseRRule(reminder.getRRule());

            // Ensure there is a list of date to reminder, if not, start a new one
            BaseRemindersEdit.RemindAtList remindAtList;

            // Create new entries for one time reminder
            if (!mConsolidatedReminders.containsKey(eventRecurrence)) {
                // The first reminder with a given recurrence starts a new list. Later ones with an
                // equal recurrence append to the existing list.
                remindAtList = new BaseRemindersEdit.RemindAtList();
            } else {
                remindAtList = mConsolidatedReminders.get(eventRecurrence);
            }

            final String remindAt = reminder.getRemindAt();
            // Duplicate times are kept. After each add the whole list is re-sorted with
            // Formatter.TimeComparatorString, so it stays ordered by time.
            remindAtList.add(remindAt);

            // Sort by time, then add it inside if it made it all
            Collections.sort(remindAtList, new Formatter.TimeComparatorString());
            // For an existing key this re-puts the same list. For a new key it is what stores the
            // list.
            mConsolidatedReminders.put(eventRecurrence, remindAtList);
        }
    }

    private void format(Context context, String dateSuffix) {
        mConsolidatedFormattedReminders.clear();

        String atStr = context.getString(R.string.reminder_format_part_at);
        String listSeparator = context.getString(R.string.words_list_separator);

        // HashMap key order is unspecified, so the order in which descriptions are built is too.
        for (EventRecurrence keyRecurrence : mConsolidatedReminders.keySet()) {

            // Format the recurrence
            String recurrenceFormatted = EventRecurrenceUtils.formatRRule(context, keyRecurrence);
            // A recurrence that formats to empty is skipped, so its times appear in no
            // description.
            if (TextUtils.isEmpty(recurrenceFormatted)) {
                continue;
            }

            // With recurrence text R, at-word A, formatted times t1 and t2, separator S and suffix
            // D, the result is "R A t1S t2 D".
            StringBuilder fullDescription = new StringBuilder(recurrenceFormatted).append(" ");

            // Format the interrogative 'at' part
            fullDescription.append(atStr).append(" ");

            // Format the times of the day
            BaseRemindersEdit.RemindAtList remindAtList = mConsolidatedReminders.get(keyRecurrence);
            // Each key from consolidate holds at least one time, but the check still skips a null
            // or empty list.
            if (remindAtList == null || remindAtList.isEmpty()) {
                continue;
            }

            fullDescription
            .append(StringExt.join(remindAtList.getFormatted().iterator(), listSeparator + " "));

            // Append the date
            if (!TextUtils.isEmpty(dateSuffix)) {
                // A null or empty suffix adds nothing, not even the space. If two recurrences
                // yield the same text, the later put replaces the earlier entry.
                fullDescription.append(" ").append(dateSuffix);
            }

            // Store the whole result string
            mConsolidatedFormattedReminders.put(fullDescription.toString(), remindAtList);
        }
    }
}
