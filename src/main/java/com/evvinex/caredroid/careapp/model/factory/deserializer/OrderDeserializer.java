/*
 * Parses an Order with the cache Gson instance from GsonFactory, sets its completion flag from its
 * registration state and records the raw JSON text as its content version.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.Order;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class OrderDeserializer implements JsonDeserializer<Order> {

	@Override
	public Order deserialize( JsonElement json, Type typeObj, JsonDeserializationContext context ) {
		final String contentVersion;
		final Order result;
		
		contentVersion = json.toString();
		result = GsonFactory.getCacheFactory().fromJson( contentVersion, Order.class );
		// The completion flag is derived from the parsed data, so an order counts as complete
		// exactly when isRegistrationComplete() reports true.
		result.setComplete( result.isRegistrationComplete() );
		result.setContentVersion( contentVersion );
		
		return result;
	}
}
