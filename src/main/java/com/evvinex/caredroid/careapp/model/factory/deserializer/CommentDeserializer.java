/*
 * Creates a Comment by parsing the element's JSON text with the cache Gson instance from
 * GsonFactory, then keeps that text on the comment as its content version.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.Comment;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class CommentDeserializer implements JsonDeserializer<Comment> {

	@Override
	public Comment deserialize( JsonElement json, Type typeObj, JsonDeserializationContext context ) {
		final String contentVersion;
		final Comment result;
		
		contentVersion = json.toString();
		
		// The string, not the element, is parsed, so the fields come from exactly the text that is
		// stored.
		result = GsonFactory.getCacheFactory().fromJson( contentVersion, Comment.class );
		result.setContentVersion( contentVersion );
		
		return result;
	}

}
