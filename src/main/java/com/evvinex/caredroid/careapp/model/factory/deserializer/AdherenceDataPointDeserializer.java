/*
 * Turns a JSON element into an AdherenceDataPoint through the Gson instance from
 * GsonFactory.getCacheFactory(), then records the element's JSON text on the result.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class AdherenceDataPointDeserializer implements JsonDeserializer<AdherenceDataPoint> {

	@Override
	public AdherenceDataPoint deserialize( JsonElement json, Type typeObj, JsonDeserializationContext context ) {
		AdherenceDataPoint dataPoint = GsonFactory.getCacheFactory().fromJson( json, AdherenceDataPoint.class );
		// The content version is the compact JSON text of this element, taken after parsing so it
		// matches the fields just read.
		dataPoint.setContentVersion( json.toString() );
		return dataPoint;
	}
	
}
