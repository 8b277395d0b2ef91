/*
 * Reads a list of Phone values from a wrapper object whose "phone_numbers" key holds the array,
 * returning an empty list when that key is absent so callers never get a missing list.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.Phone;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PhoneListDeserializer implements JsonDeserializer<List<Phone>> {

	@Override
	public List<Phone> deserialize( JsonElement json, Type typeObj, JsonDeserializationContext context ) {
		List<Phone> 		phones;
		JsonObject 			jsonWrapper;

		// The input must be a JSON object that wraps the array, not the array itself.
		jsonWrapper = json.getAsJsonObject();
		if ( jsonWrapper.get( "phone_numbers" ) != null ) {
			// typeObj is forwarded unchanged, so Gson builds the list with the requested element
			// type.
			phones = GsonFactory.getCacheFactory().fromJson( jsonWrapper.get( "phone_numbers" ).getAsJsonArray(), typeObj );	
		} else {
			phones = new ArrayList<Phone>();
		}
			
		return phones;
	}

}
