/*
 * Edit cache of sample reminders, each mapped to its pending State, with all behavior inherited
 * from BaseRemindersEdit.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.reminders;

import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseRemindersEdit;

public class SampleRemindersEdit extends BaseRemindersEdit<SampleReminder> {

	public SampleRemindersEdit() {
	}

	public SampleRemindersEdit(Sort defaultSort) {
		super(defaultSort);
	}
}
