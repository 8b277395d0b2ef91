/*
 * Converts JSON into a ScansSession using the cache Gson from GsonFactory rather than the passed
 * context, and records the element's JSON text on the result via setContentVersion.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.ScansSession;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class ScansSessionDeserializer implements JsonDeserializer<ScansSession> {

    @Override
    public ScansSession deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
        final String jsonString = json.toString();
        final ScansSession session = GsonFactory.getCacheFactory().fromJson(jsonString, ScansSession.class);
        // Takes the original element string, not a re-serialization of the parsed session.
        session.setContentVersion(jsonString);
        return session;
    }
}
