/*
 * Parses a MedicationReminder from the element's JSON text through the Gson instance from
 * GsonFactory.getCacheFactory() and returns it with no further changes.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.MedicationReminder;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class MedicationReminderDeserializer implements JsonDeserializer<MedicationReminder> {
	
	@Override
	public MedicationReminder deserialize(JsonElement json, Type typeObj, JsonDeserializationContext context) {
		MedicationReminder medicationReminder;
		String contentVersion;

		contentVersion = json.toString();
		// The reminder is returned exactly as Gson built it, with no computed fields added.
		medicationReminder = GsonFactory.getCacheFactory().fromJson(contentVersion, MedicationReminder.class);
		return medicationReminder;
	}
}
