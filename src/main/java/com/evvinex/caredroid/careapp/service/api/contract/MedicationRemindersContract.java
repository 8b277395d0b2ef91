/*
 * Names the medication reminders path and maps that request's reply, whose medication_reminders
 * array Gson reads into a single list.
 */
package com.evvinex.caredroid.careapp.service.api.contract;

import com.evvinex.caredroid.careapp.model.MedicationReminder;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Contract used for medication reminders request.
 */
public class MedicationRemindersContract implements BelovedsModuleApi.Contract {

    public static final String ENTITY_PATH_MEDICATION_REMINDERS = "medication_reminders";


    public static final class Response {

        public static final String TAG_MEDICATIONS_REMINDERS = "medication_reminders";


        @SerializedName(TAG_MEDICATIONS_REMINDERS)
        private List<MedicationReminder> mReminders;

        public final List<MedicationReminder> getRemindersList() {
            // An absent or null array gives a new, unstored empty list on each call; a parsed list
            // is returned as is, so edits to it remain.
            return mReminders == null ? new ArrayList<MedicationReminder>() : mReminders;
        }
    }
}
