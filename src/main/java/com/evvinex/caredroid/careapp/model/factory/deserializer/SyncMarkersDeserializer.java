/*
 * Delegates SyncMarkers parsing straight to the GsonFactory cache Gson, working on the JsonElement
 * tree without converting it to a string.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.base.SyncMarkers;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class SyncMarkersDeserializer implements JsonDeserializer<SyncMarkers> {

    @Override
    public SyncMarkers deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
        // Unlike the other deserializers here, no content version or post-processing step is
        // applied.
        return GsonFactory.getCacheFactory().fromJson(json, SyncMarkers.class);
    }
}
