/*
 * Parses a NewsFeedTopic from the element's JSON text via the Gson instance from
 * GsonFactory.getCacheFactory() and keeps that text on the topic as its content version.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.NewsFeedTopic;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class NewsFeedTopicDeserializer implements JsonDeserializer<NewsFeedTopic> {

	@Override
	public NewsFeedTopic deserialize(final JsonElement json, final Type typeObj, final JsonDeserializationContext context) {
		final NewsFeedTopic result;
		final String contentVersion;
		
		contentVersion = json.toString();
		
		// Parsing the string form ties the topic's fields to the exact text that is saved with it.
		result = GsonFactory.getCacheFactory().fromJson( contentVersion, NewsFeedTopic.class );
		result.setContentVersion( contentVersion );
		
		return result;
	}
	
}
