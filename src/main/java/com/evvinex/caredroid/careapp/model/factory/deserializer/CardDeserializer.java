/*
 * Parses a Card from the element's JSON text with the Gson instance from
 * GsonFactory.getCacheFactory() and stores that same text on the card as its content version.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.Card;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class CardDeserializer implements JsonDeserializer<Card> {

	@Override
	public Card deserialize( JsonElement json, Type typeObj, JsonDeserializationContext context ) {
		final String contentVersion;
		final Card result;
		
		contentVersion = json.toString();
		
		// Parsing from the string rather than the element ties the parsed fields and the stored
		// version to one identical text.
		result = GsonFactory.getCacheFactory().fromJson( contentVersion, Card.class );
		result.setContentVersion( contentVersion );
		
		return result;
	}

}
