/*
 * Ordered map from reminders to their edit state, used to track which reminders were created,
 * changed or left as they were. entrySet() returns a copy sorted by time, and isChanged,
 * containsReminder and consolidate all iterate through that copy. getNextAvailableReminder picks
 * the first hour slot not yet used. consolidate drops newly created reminders that repeat the time
 * and recurrence of an earlier one.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.State;
import com.evvinex.caredroid.careapp.model.base.Reminder;
import com.evvinex.caredroid.careapp.ui.utils.EventRecurrenceUtils;
import com.evvinex.caredroid.careapp.ui.utils.Formatter;
import com.evvinex.caredroid.pods.calendarcommon.EventRecurrence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class BaseRemindersEdit<T extends Reminder> extends LinkedHashMap<T, State> {

    public static final int[] DEFAULT_REMIND_AT_VALUES = {9, 12, 18, 22};
    /**
     * Only indices 0 to 13 are filled, with hours 8 to 21. The remaining ten entries stay 0 and
     * format as "00:00".
     */
    public static final int[] REMIND_AT_HOURS_BASED = new int[24];

    static {
        for (int i = 8; i <= 21; i++) {
            REMIND_AT_HOURS_BASED[i - 8] = i;
        }
    }

    protected Sort mSort;

    public enum Sort {
        TIME
    }

    public BaseRemindersEdit() {
        this(Sort.TIME);
    }

    public BaseRemindersEdit(final Sort sort) {
        mSort = sort;
    }

    public boolean isChanged() {
        for (final Map.Entry<T, State> entry : entrySet()) {
            // True as soon as any entry's operation differs from UNCHANGED; an empty map counts as
            // unchanged.
            if (entry.getValue().getOperation() != State.Operation.UNCHANGED) {
                return true;
            }
        }
        return false;
    }

    public boolean containsReminder(final String remindAt) {
        if (size() > 0) {
            for (final Map.Entry<T, State> entry : entrySet()) {
                // Compares the "HH:00" style strings with TextUtils.equals, which also matches two
                // nulls.
                if (TextUtils.equals(entry.getKey().getRemindAt(), remindAt)) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getNextAvailableReminder(final boolean hoursBased) {
        String remindAt = null;

        final int[] remindersList = hoursBased ? REMIND_AT_HOURS_BASED : DEFAULT_REMIND_AT_VALUES;
        // Returns the first hour whose formatted time is unused. If every slot is taken, the loop
        // ends on the last one, e.g. all of 09, 12, 18 and 22 used gives "22:00".
        for (int hour : remindersList) {
            remindAt = format(hour);
            if (!containsReminder(remindAt)) {
                break;
            }
        }

        if (TextUtils.isEmpty(remindAt)) {
            remindAt = format(DEFAULT_REMIND_AT_VALUES[0]);
        }

        return remindAt;
    }

    /**
     * Returns a sorted copy of the entries; slow, as it copies and sorts on every call.
     */
    @NonNull
    @Override
    public Set<Map.Entry<T, State>> entrySet() {
        // Changes to the returned set do not reach the map. Because of that, consolidate can
        // remove entries from the map while looping over this copy.
        List<Map.Entry<T, State>> list = new ArrayList<>(super.entrySet());
        if (Sort.TIME == mSort) {
            Collections.sort(list, new Formatter.TimeComparator());
        }

        return new LinkedHashSet<>(list);
    }

    public void consolidate() {
        // Builds Recurrence list
        final Map<EventRecurrence, RemindAtList> recurrences = new HashMap<>();
        // Reminders are grouped by their parsed recurrence rule and visited in time order.
        for (final Map.Entry<T, State> entry : this.entrySet()) {
            final State state = entry.getValue();
            final Reminder reminder = entry.getKey();

            final EventRecurrence reminderEventRecurrence = EventRecurrenceUtils.parseRRule(reminder.getRRule());
            final RemindAtList remindAtList;
            if (recurrences.containsKey(reminderEventRecurrence)) {
                remindAtList = recurrences.get(reminderEventRecurrence);
                // A reminder repeating a time already seen for the same recurrence is removed only
                // when it is CREATED. For example, two daily "09:00" reminders, one UNCHANGED and
                // one CREATED, lose the CREATED one when it comes second. An earlier CREATED
                // duplicate is kept.
                if (remindAtList.contains(reminder.getRemindAt())) {
                    if (state.getOperation() == State.Operation.CREATED) {
                        this.remove(reminder);
                    }
                } else {
                    remindAtList.add(reminder.getRemindAt());
                }
            } else {
                remindAtList = new RemindAtList();
                remindAtList.add(reminder.getRemindAt());
            }
            recurrences.put(reminderEventRecurrence, remindAtList);
        }
    }

    public static String format(final int hour) {
        // Zero-pads to two digits, e.g. 9 becomes "09:00".
        return String.format("%02d:00", hour);
    }

    public static class RemindAtList extends LinkedList<String> {

        private RemindAtList mFormattedList;
        final Formatter.CZFormatter mFormatter = Formatter.CZFormatter.getInstance();

        public RemindAtList getFormatted() {
            // Built once and cached, so times added to this list afterwards do not appear in the
            // formatted copy.
            if (mFormattedList == null) {

                mFormattedList = new RemindAtList();
                for (final String remindAt : this) {
                    mFormattedList.add(mFormatter.formatTimeFrom24H(remindAt));
                }
            }

            return mFormattedList;
        }
    }
}
