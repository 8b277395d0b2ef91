/*
 * Reads a list of Email values from a wrapper object whose "email_addresses" key holds the array,
 * returning an empty list when that key is absent so callers always receive a list.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.Email;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class EmailListDeserializer implements JsonDeserializer<List<Email>> {

	@Override
	public List<Email> deserialize( JsonElement json, Type typeObj, JsonDeserializationContext context ) {
		List<Email> 		emails;
		JsonObject 			jsonWrapper;

		// The input must be a JSON object wrapping the array, not the bare array.
		jsonWrapper = json.getAsJsonObject();
		if ( jsonWrapper.get( "email_addresses" ) != null ) {
			// typeObj is passed on unchanged, so Gson builds the list with the element type the
			// caller asked for.
			emails = GsonFactory.getCacheFactory().fromJson( jsonWrapper.get( "email_addresses" ).getAsJsonArray(), typeObj );	
		} else {
			emails = new ArrayList<Email>();
		}
			
		return emails;
	}

}
