/*
 * Picks the concrete type for a MutableEntry from its "type" field and parses a journal entry as a
 * Journal with the mutables Gson instance from GsonFactory.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.Journal;
import com.evvinex.caredroid.careapp.model.MutableEntry;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class MutableEntryDeserializer implements JsonDeserializer<MutableEntry> {
	
	@Override
	public MutableEntry deserialize(JsonElement json, Type typeObj, JsonDeserializationContext context) {
		final String contentVersion;

		contentVersion = json.toString();

		// Only a "type" equal to the enum name "JournalEntry" produces an object; any other value
		// returns null. A missing "type" key fails on get(...).getAsString().
		return json.getAsJsonObject().get("type").getAsString().equals(MutableEntry.Type.JournalEntry.name()) ? GsonFactory.getMutablesFactoryDeserializer().fromJson(contentVersion, Journal.class) : null;
	}
}
