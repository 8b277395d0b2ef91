package com.evvinex.caredroid.careapp.ui.modules.medications.common;

import com.evvinex.caredroid.careapp.model.MedicationReminder;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseRemindersEdit;

/**
 * Reminder edit model typed to MedicationReminder; sorting and all other behaviour come from
 * BaseRemindersEdit.
 */
public final class MedicationReminderEdit extends BaseRemindersEdit<MedicationReminder> {

    /**
     * Empty constructor.
     */
    public MedicationReminderEdit() {

        super();
    }

    /**
     * Public constructor.
     * @param sort {@link com.evvinex.caredroid.careapp.ui.modules.common.BaseRemindersEdit.Sort} the sort applied on reminders.
     */
    public MedicationReminderEdit(Sort sort) {

        super(sort);
    }
}
