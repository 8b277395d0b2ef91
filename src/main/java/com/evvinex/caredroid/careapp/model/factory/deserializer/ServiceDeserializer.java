/*
 * Deserializes a Service through GsonFactory.getCacheFactory() and hands setContentVersion the
 * same JSON string that was parsed.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.Service;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class ServiceDeserializer implements JsonDeserializer<Service> {

    @Override
    public Service deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
        // toString on the element gives its compact JSON text, which is parsed into the Service
        // and then stored on it unchanged.
        final String jsonString = json.toString();
        final Service service = GsonFactory.getCacheFactory().fromJson(jsonString, Service.class);
        service.setContentVersion(jsonString);
        return service;
    }
}
