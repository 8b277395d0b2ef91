/*
 * Builds a CalendarEvent field by field from a JSON object instead of through reflective Gson
 * parsing, so snake_case keys can be mapped to setters with differing names. Every value is read
 * through GsonFactory's typed getters. The raw JSON text is stored as the content version before
 * any field is set. Derived timing data is computed at the very end, once all fields are filled
 * in.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.model.CalendarEventLinks;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

public class CalendarEventDeserializer implements JsonDeserializer<CalendarEvent> {
	
	@Override
	public CalendarEvent deserialize( JsonElement jsonElement, Type typeObj, JsonDeserializationContext context ) {
		final CalendarEvent result;
		final String contentVersion;
		final JsonObject jsonObject;
		
		// The compact JSON text of the whole element, stored unchanged as the event's content
		// version.
		contentVersion = jsonElement.toString();
		
		result = CalendarEvent.create();
		result.setContentVersion( contentVersion );
		
		// From here on the element must be a JSON object; getAsJsonObject() throws for arrays or
		// primitives.
		jsonObject = jsonElement.getAsJsonObject();
		
		result.setId( GsonFactory.getStringFromObject( jsonObject, "id" ));
		result.setStartsAt( GsonFactory.getStringFromObject( jsonObject, "starts_at" ));
		// Key and setter names differ: "ends_at" feeds setEndAt, and at 76 "beloved_id" feeds
		// setPersonId.
		result.setEndAt( GsonFactory.getStringFromObject( jsonObject, "ends_at" ));
		result.setAuthorId( GsonFactory.getStringFromObject( jsonObject, "author_id" ));
		result.setPersonId( GsonFactory.getStringFromObject( jsonObject, "beloved_id" ));
		result.setDescription( GsonFactory.getStringFromObject( jsonObject, "description" ));
		result.setCreatedAt( GsonFactory.getStringFromObject( jsonObject, "created_at" ));
		result.setUpdatedAt( GsonFactory.getStringFromObject( jsonObject, "updated_at" ));
		result.setIsAssignmentRequired( GsonFactory.getBooleanFromObject( jsonObject, "assignment_required" ));
		result.setIsCustomizedRecurringEvent( GsonFactory.getBooleanFromObject( jsonObject, "is_customized_recurring_event" ));
		result.setLastEndAt( GsonFactory.getStringFromObject( jsonObject, "last_ends_at" ));
		result.setLocation( GsonFactory.getStringFromObject( jsonObject, "location" ));
		result.setOriginalStartsAt( GsonFactory.getStringFromObject( jsonObject, "original_starts_at" ));
		result.setRRule( GsonFactory.getStringFromObject( jsonObject, "rrule" ));
		result.setRecurringEventId( GsonFactory.getStringFromObject( jsonObject, "recurring_event_id" ));
		result.setTitle( GsonFactory.getStringFromObject( jsonObject, "title" ));
		result.setType( GsonFactory.getStringFromObject( jsonObject, "type" ));
		// Reminder values come through the integer getter, unlike the string fields above.
		result.setReminder1( GsonFactory.getIntegerFromObject( jsonObject, "reminder1" ));
		result.setReminder2( GsonFactory.getIntegerFromObject( jsonObject, "reminder2" ));
		// The "links" object is passed as raw JSON to CalendarEventLinks.deserialize, which builds
		// the links value.
		result.setLinks( CalendarEventLinks.deserialize( GsonFactory.getJsonFromObject( jsonObject, "links" )));

		// An absent list and an empty list are treated alike: for example [] yields null, just as
		// a missing key does, and only a list with at least one entry is kept as JSON.
		final JsonArray respPeople =  GsonFactory.getJsonArrayFromObject(jsonObject, "responsible_people");
		result.setResponsiblePeople((respPeople != null && respPeople.size() > 0) ? GsonFactory.getJsonFromObject( jsonObject, "responsible_people" ) : null);
		// Runs last so the computation sees every field set above.
		result.computeTimeMetaDatas();
		
		return result;
	}
	
}
