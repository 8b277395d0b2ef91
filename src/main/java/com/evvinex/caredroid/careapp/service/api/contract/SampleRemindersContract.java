/*
 * Names the sample reminders path and maps the reply array stored under that same key.
 */
package com.evvinex.caredroid.careapp.service.api.contract;

import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Contract class for sample reminders endpoint.
 */
public class SampleRemindersContract {

    public static final String ENTITY_PATH_SAMPLE_REMINDERS = "sample_reminders";


    public static class Response {

        @SerializedName(ENTITY_PATH_SAMPLE_REMINDERS)
        private List<SampleReminder> mReminders;

        public List<SampleReminder> getReminders() {
            // Replaces a missing array with an empty list kept in the field, so repeated calls
            // share one instance.
            if (mReminders == null) mReminders = new ArrayList<>();
            return mReminders;
        }
    }
}
