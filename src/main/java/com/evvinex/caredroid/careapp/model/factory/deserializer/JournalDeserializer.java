/*
 * Parses a Journal from the element's JSON text and records that text as its content version,
 * using the models Gson instance from GsonFactory rather than the cache instance.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.Journal;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class JournalDeserializer implements JsonDeserializer<Journal> {

	@Override
	public Journal deserialize(final JsonElement json, final Type typeObj,
			final JsonDeserializationContext context) {
		final String contentVersion;
		final Journal result;

		contentVersion = json.toString();

		// This factory differs from the cache factory used by most deserializers here, so a
		// Journal is parsed with whatever adapters that instance registers.
		result = GsonFactory.getModelsFactoryDeserializer().fromJson(contentVersion,
				Journal.class);
		result.setContentVersion(contentVersion);

		return result;
	}

}
