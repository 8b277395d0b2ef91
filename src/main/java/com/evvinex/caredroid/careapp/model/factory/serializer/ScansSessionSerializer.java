/*
 * Writes a scans session as {"image_uuids": [...]}, with one string per image uuid. When there are
 * no uuids, the key gets whatever GsonFactory.getPrimitiveFromString returns for null, so the key
 * is always present.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer;

import com.evvinex.caredroid.careapp.model.ScansSession;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Gson serializer for @ScansSession
 */
public class ScansSessionSerializer implements JsonSerializer<ScansSession> {

    @Override
    public JsonElement serialize(final ScansSession scansSession, final Type type, final JsonSerializationContext jsonSerializationContext) {
        JsonObject root = new JsonObject();

        ScansSession.Uuids imagesUuids = scansSession.getImageUuids();
        // A missing uuid holder and an empty uuid list both take the else branch.
        if (imagesUuids != null && imagesUuids.get().size() > 0) {
            JsonArray arr = new JsonArray();
            for (String uuid : imagesUuids.get()) {
                arr.add(GsonFactory.getPrimitiveFromString(uuid));
            }
            root.add("image_uuids", arr);
        } else {
            root.add("image_uuids", GsonFactory.getPrimitiveFromString(null));
        }

        return root;
    }
}
