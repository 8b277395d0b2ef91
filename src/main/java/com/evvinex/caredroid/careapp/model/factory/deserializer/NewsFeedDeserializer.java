/*
 * Builds a NewsFeed from the element's JSON text with the cache Gson instance from GsonFactory,
 * then stores that text on the feed as its content version.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.NewsFeed;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class NewsFeedDeserializer implements JsonDeserializer<NewsFeed> {

	@Override
	public NewsFeed deserialize(final JsonElement json, final Type typeObj, final JsonDeserializationContext context) {
		final NewsFeed result;
		final String contentVersion;
		
		contentVersion = json.toString();
		
		// Because the string is parsed, the feed's fields and its stored version come from the
		// very same JSON.
		result = GsonFactory.getCacheFactory().fromJson( contentVersion, NewsFeed.class );
		result.setContentVersion( contentVersion );
		
		return result;
	}
	
}
