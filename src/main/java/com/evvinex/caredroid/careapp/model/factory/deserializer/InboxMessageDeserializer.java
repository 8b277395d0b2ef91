/*
 * Turns a JSON element into an InboxMessage by parsing its text with the cache Gson instance from
 * GsonFactory, then saves that text as the message's content version.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.InboxMessage;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class InboxMessageDeserializer implements JsonDeserializer<InboxMessage> {

	@Override
	public InboxMessage deserialize(final JsonElement json, final Type typeObj, final JsonDeserializationContext context) {
		final String contentVersion;
		final InboxMessage result;
		
		contentVersion = json.toString();
		
		// Parsing the string rather than the element keeps one identical text behind both the
		// fields and the content version.
		result = GsonFactory.getCacheFactory().fromJson(contentVersion, InboxMessage.class);
		result.setContentVersion(contentVersion);
		
		return result;
	}
	
}
