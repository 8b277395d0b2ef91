/*
 * Creates a Note from the element's JSON text with the cache Gson instance from GsonFactory and
 * stores that text on the note as its content version.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.Note;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class NoteDeserializer implements JsonDeserializer<Note> {
	
		@Override
		public Note deserialize( JsonElement json, Type typeObj, JsonDeserializationContext context ) {
			final Note result;
			final String contentVersion;
			
			contentVersion = json.toString();
			
			// The serialized string is what gets parsed, so the fields and the stored version come
			// from one text.
			result = GsonFactory.getCacheFactory().fromJson( contentVersion, Note.class );
			result.setContentVersion( contentVersion );
			
			return result;
		}
}
