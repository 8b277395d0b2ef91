/*
 * Writes a sample reminder's type, rrule and remind_at values into one object and returns it as
 * the only element of a "sample_reminders" array. Each value is written only when non-empty.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer;

import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Gson serializer for @SampleReminder
 */
public class SampleRemindersSerializer implements JsonSerializer<SampleReminder> {

    @Override
    public JsonElement serialize(final SampleReminder sampleReminder, final Type type, final JsonSerializationContext jsonSerializationContext) {
        // Create root Json Object
        JsonObject root = new JsonObject();

        JsonObject sampleRemindersJson = new JsonObject();
        String type2 = sampleReminder.getType();
        String rrule = sampleReminder.getRRule();
        String remindAt = sampleReminder.getRemindAt();

        // An empty or null value leaves its key out, so a reminder with all three values empty is
        // sent as [{}].
        if (!TextUtils.isEmpty(type2)) {
            sampleRemindersJson.add("type", GsonFactory.getPrimitiveFromString(type2));
        }
        if (!TextUtils.isEmpty(rrule)) {
            sampleRemindersJson.add("rrule", GsonFactory.getPrimitiveFromString(rrule));
        }
        if (!TextUtils.isEmpty(remindAt)) {
            sampleRemindersJson.add("remind_at", GsonFactory.getPrimitiveFromString(remindAt));
        }

        // The array always holds exactly this one reminder.
        final JsonArray samplesArray = new JsonArray();
        samplesArray.add(sampleRemindersJson);
        root.add("sample_reminders", samplesArray);

        return root;
    }

}
