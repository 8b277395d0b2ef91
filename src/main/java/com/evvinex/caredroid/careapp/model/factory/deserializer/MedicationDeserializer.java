/*
 * Parses a Medication with the cache Gson instance, fills in its computed "really active" flag,
 * drops its links when they carry nothing, and records the raw JSON text as the content version.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.MedicationLinks;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class MedicationDeserializer implements JsonDeserializer<Medication> {
	
	@Override
	public Medication deserialize(JsonElement json, Type typeObj, JsonDeserializationContext context) {
		Medication 					medication;
		MedicationLinks 			medicationLinks;
		
		String 						contentVersion;
		
		final boolean 					noIds;
		final boolean 					noRefillReminderId;
			
		contentVersion = json.toString();
		
		medication = GsonFactory.getCacheFactory().fromJson(contentVersion, Medication.class);
		// The flag is computed from the freshly parsed fields and stored, so readers get it
		// without recomputing.
		medication.setIsReallyActive(medication.computeIsReallyActive());
		medicationLinks = medication.getLinks();
		
		// Links count as empty only when both parts are empty: ids [] with a refill reminder id
		// that is null or "" gives null links, while ids ["x"] or any non-empty refill reminder id
		// keeps them.
		noIds = medicationLinks.getIds().isEmpty();
		noRefillReminderId = TextUtils.isEmpty(medicationLinks.getRefillReminderId());
		if ((noIds && noRefillReminderId)) {
			medication.setMedicationLinks(null);
		}
		
		medication.setContentVersion(contentVersion);
		
		return medication;
	}
}
