/*
 * Parses an InboxConversation from the element's JSON text through the cache Gson instance from
 * GsonFactory and attaches that same text to the result as its content version.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.InboxConversation;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class InboxConversationDeserializer implements JsonDeserializer<InboxConversation> {

	@Override
	public InboxConversation deserialize(final JsonElement json, final Type typeObj, final JsonDeserializationContext context) {
		final String contentVersion;
		final InboxConversation result;
		
		contentVersion = json.toString();
		
		// The string form is what gets parsed, so the stored version matches exactly the JSON the
		// fields came from.
		result = GsonFactory.getCacheFactory().fromJson(contentVersion, InboxConversation.class);
		result.setContentVersion(contentVersion);
		
		return result;
	}

}
