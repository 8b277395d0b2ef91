/*
 * Turns a JSON element into a Notification by parsing its text with the cache Gson instance from
 * GsonFactory, then records that text as the content version.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.Notification;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class NotificationDeserializer implements JsonDeserializer<Notification> {
	
	@Override
	public Notification deserialize(final JsonElement json, final Type typeObj, final JsonDeserializationContext context) {
		final String contentVersion;
		final Notification result;
		
		contentVersion = json.toString();
		
		// Parsing the string rather than the element keeps the fields and the saved version in
		// step.
		result = GsonFactory.getCacheFactory().fromJson(contentVersion, Notification.class);
		result.setContentVersion(contentVersion);
		
		return result;
	}
	
}
