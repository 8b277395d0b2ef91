/*
 * Builds a Person from the element's JSON text with the Gson instance from
 * GsonFactory.getCacheFactory() and stores that same text on the person as its content version.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class PersonDeserializer implements JsonDeserializer<Person> {

	@Override
	public Person deserialize( JsonElement json, Type typeObj, JsonDeserializationContext context ) {
		final Person result;
		final String contentVersion;
		
		contentVersion = json.toString();
		
		// The string is parsed, so the stored version is exactly the text the fields came from.
		result = GsonFactory.getCacheFactory().fromJson( contentVersion, Person.class );
		result.setContentVersion( contentVersion );
		
		return result;
	}
	
}
