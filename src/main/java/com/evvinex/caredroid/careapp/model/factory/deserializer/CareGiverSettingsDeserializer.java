/*
 * Reads CareGiverSettings from JSON through the cache Gson instance, stores the raw JSON text as
 * the content version and makes the settings' id equal to its person id.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.CareGiverSettings;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class CareGiverSettingsDeserializer implements JsonDeserializer<CareGiverSettings> {

	@Override
	public CareGiverSettings deserialize( JsonElement json, Type typeObj, JsonDeserializationContext context ) {
		CareGiverSettings settings;
		final String contentVersion;
		
		contentVersion = json.toString();
		settings = GsonFactory.getCacheFactory().fromJson( contentVersion, CareGiverSettings.class );
		settings.setContentVersion( contentVersion );
		// Copying the person id into the id means the settings object carries the same identifier
		// as the person it belongs to.
		settings.setId( settings.getPersonId() );
				
		return settings;
	}
}
