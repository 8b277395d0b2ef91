/*
 * Serializes one medication reminder as a single-element array under "medication_reminders", with
 * no dirty-field checks. Each of created_at, rrule and remind_at is included only when non-empty.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer;

import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.MedicationReminder;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class MedicationReminderSerializer implements JsonSerializer<MedicationReminder> {

    @Override
    public JsonElement serialize(MedicationReminder src, Type typeOfSrc, JsonSerializationContext context) {

        //MEDICATION REMINDER
        JsonElement jsonElement = new JsonObject();
        JsonObject jsonRoot = new JsonObject();

        // All three values are plain strings, so TextUtils.isEmpty treats null and "" alike and
        // drops both.
        String createdAt = src.getCreatedAt();
        String rrule = src.getRRule();
        String reminderAt = src.getRemindAt();

        if (!TextUtils.isEmpty(createdAt)) {
            jsonRoot.add("created_at", GsonFactory.getPrimitiveFromString(createdAt));
        }
        if (!TextUtils.isEmpty(rrule)) {
            jsonRoot.add("rrule", GsonFactory.getPrimitiveFromString(rrule));
        }

        if (!TextUtils.isEmpty(reminderAt)) {
            jsonRoot.add("remind_at", GsonFactory.getPrimitiveFromString(reminderAt));
        }

        // Even a single reminder is wrapped in an array, giving {"medication_reminders":[{...}]}.
        // If all three fields are empty, the array holds one empty object.
        JsonArray jsonArray = new JsonArray();
        jsonArray.add(jsonRoot);

        ((JsonObject) jsonElement).add("medication_reminders", jsonArray);
        return jsonElement;
    }
}
