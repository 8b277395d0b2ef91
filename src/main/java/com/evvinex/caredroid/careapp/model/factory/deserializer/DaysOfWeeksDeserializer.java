/*
 * Reads a DaysOfWeek value from JSON by passing the element straight to the Gson instance from
 * GsonFactory.getCacheFactory().
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.notification.alarms.DaysOfWeek;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class DaysOfWeeksDeserializer implements JsonDeserializer<DaysOfWeek> {
	
	@Override
	public DaysOfWeek deserialize( final JsonElement json, final Type typeOfT, final JsonDeserializationContext context ) {
		DaysOfWeek dow;
		
		// No content version or extra fields are set; the parsed object is returned as is.
		dow = GsonFactory.getCacheFactory().fromJson( json, DaysOfWeek.class );
		
		
		return dow;
	}
}
