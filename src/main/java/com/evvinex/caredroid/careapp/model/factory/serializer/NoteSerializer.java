/*
 * Serializes a note as {"note":{...}}, sending body, title and created_at when GsonFactory's
 * allowEmpty and allowSerialize checks pass for each.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer;

import com.evvinex.caredroid.careapp.model.Note;
import com.evvinex.caredroid.careapp.model.base.DirtyFields;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/** Serializes a note object into its json representation. */
public class NoteSerializer implements JsonSerializer<Note> {

    /** {@inheritDoc} */
    @Override
    public JsonElement serialize(Note src, Type typeOfSrc, JsonSerializationContext context) {
        // The outer object holds only the "note" key, while jsonRoot collects the fields.
        JsonElement jsonElement = new JsonObject();
        JsonObject jsonRoot = new JsonObject();

        String body = src.getBody();
        String createdAt = src.getCreatedAt();
        String title = src.getTitle();

        // dirtyFields is handed to allowEmpty unchecked, so a null set is passed straight through.
        DirtyFields dirtyFields = src.getDirtyFields();
        if (GsonFactory.allowEmpty(dirtyFields, "body", body) && GsonFactory.allowSerialize(src, "body")) {
            jsonRoot.add("body", GsonFactory.getPrimitiveFromString(body));
        }
        // The title's checks use the "body" key, so the title follows the body's dirty and
        // serialize state, while allowEmpty still checks the title's own value.
        if (GsonFactory.allowEmpty(dirtyFields, "body", title) && GsonFactory.allowSerialize(src, "body")) {
            jsonRoot.add("title", GsonFactory.getPrimitiveFromString(title));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "created_at", createdAt) && GsonFactory.allowSerialize(src, "created_at")) {
            jsonRoot.add("created_at", GsonFactory.getPrimitiveFromString(createdAt));
        }

        ((JsonObject) jsonElement).add("note", jsonRoot);
        return jsonElement;
    }
}
