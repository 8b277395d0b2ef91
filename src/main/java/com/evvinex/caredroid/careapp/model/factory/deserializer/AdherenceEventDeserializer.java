/*
 * Builds an AdherenceEvent from a JSON element with the Gson instance from
 * GsonFactory.getCacheFactory(), then saves the element's JSON text on it.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.AdherenceEvent;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class AdherenceEventDeserializer implements JsonDeserializer<AdherenceEvent> {

	@Override
	public AdherenceEvent deserialize( JsonElement json, Type typeObj, JsonDeserializationContext context ) {
		AdherenceEvent event = GsonFactory.getCacheFactory().fromJson( json, AdherenceEvent.class );
		// toString() yields the compact JSON of the element, which becomes the event's content
		// version.
		event.setContentVersion( json.toString() );
		return event;
	}
	
}
