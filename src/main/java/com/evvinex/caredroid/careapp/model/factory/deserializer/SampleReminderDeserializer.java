/*
 * Parses a SampleReminder with the Gson from GsonFactory.getCacheFactory() and passes the
 * element's full JSON text to setContentVersion before returning it.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class SampleReminderDeserializer implements JsonDeserializer<SampleReminder> {

    @Override
    public SampleReminder deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
        // The same string is both parsed and stored, so the stored text matches exactly what
        // produced the object's fields.
        final String jsonString = json.toString();
        final SampleReminder reminder = GsonFactory.getCacheFactory().fromJson(jsonString, SampleReminder.class);
        reminder.setContentVersion(jsonString);
        return reminder;
    }
}
