/*
 * Builds a Sample from its JSON with the GsonFactory cache Gson, then calls computeTime and stores
 * the element's JSON text through setContentVersion.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class SampleDeserializer implements JsonDeserializer<Sample> {

    @Override
    public Sample deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
        final String jsonString = json.toString();
        final Sample sample = GsonFactory.getCacheFactory().fromJson(jsonString, Sample.class);
        // Runs after parsing, once every field read from the JSON is set.
        sample.computeTime();
        sample.setContentVersion(jsonString);
        return sample;
    }
}
