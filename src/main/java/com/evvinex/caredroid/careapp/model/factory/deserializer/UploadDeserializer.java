/*
 * Creates an Upload from JSON using the cache Gson from GsonFactory, then records the exact JSON
 * text of the element on it through setContentVersion.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.Upload;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class UploadDeserializer implements JsonDeserializer<Upload> {

    @Override
    public Upload deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
        final String jsonString = json.toString();
        final Upload upload = GsonFactory.getCacheFactory().fromJson(jsonString, Upload.class);
        // What gets stored is the element string, not the Upload re-serialized.
        upload.setContentVersion(jsonString);
        return upload;
    }
}
