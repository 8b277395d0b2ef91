/*
 * Builds a Measurement from the element's JSON text with the cache Gson instance from GsonFactory
 * and stores the text on it as its content version.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class MeasurementDeserializer implements JsonDeserializer<Measurement> {

	@Override
	public Measurement deserialize( JsonElement json, Type typeObj, JsonDeserializationContext context ) {
		final String contentVersion;
		final Measurement result;
		
		contentVersion = json.toString();
		
		// The serialized string is parsed, so the content version and the parsed fields share one
		// source text.
		result = GsonFactory.getCacheFactory().fromJson( contentVersion, Measurement.class );
		result.setContentVersion( contentVersion );
		
		return result;
	}

}
