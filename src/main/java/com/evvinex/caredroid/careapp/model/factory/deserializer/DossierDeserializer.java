/*
 * Builds a Dossier from the element's JSON text using the cache Gson instance from GsonFactory and
 * stores that text on the dossier as its content version.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class DossierDeserializer implements JsonDeserializer<Dossier> {
	
	@Override
	public Dossier deserialize( JsonElement json, Type typeObj, JsonDeserializationContext context ) {
		final Dossier result;
		
		final String contentVersion;
		
		contentVersion = json.toString();
		
		// Parsing the serialized string keeps the parsed fields and the stored version tied to one
		// text.
		result = GsonFactory.getCacheFactory().fromJson( contentVersion, Dossier.class );
		result.setContentVersion( contentVersion );

		return result;
	}

}
