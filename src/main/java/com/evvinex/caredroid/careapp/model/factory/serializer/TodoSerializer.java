package com.evvinex.caredroid.careapp.model.factory.serializer;

import com.evvinex.caredroid.careapp.model.Todo;
import com.evvinex.caredroid.careapp.model.base.DirtyFields;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Gson serializer for @Todo
 */
public class TodoSerializer implements JsonSerializer<Todo> {

    private final boolean mExcludeRoot;

    public TodoSerializer() {
        this(false);
    }

    public TodoSerializer(final boolean excludeRoot) {
        mExcludeRoot = excludeRoot;
    }

    @Override
    public JsonElement serialize(final Todo todo, final Type type, final JsonSerializationContext jsonSerializationContext) {
        // Create root Json Object
        JsonObject todoJsonObject = new JsonObject();
        String createdAt = todo.getCreatedAt();
        String description = todo.getDescription();
        final String responsiblePersonID = todo.getResponsiblePersonId();
        final boolean completed = todo.isCompleted();
        final boolean assignmentRequired = todo.isAssignmentRequired();
        final DirtyFields dirtyFields = todo.getDirtyFields();

        if (GsonFactory.allowEmpty(dirtyFields, "created_at", createdAt) && GsonFactory.allowSerialize(todo, "created_at")) {
            todoJsonObject.add("created_at", GsonFactory.getPrimitiveFromString(createdAt));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "responsible_person_id", responsiblePersonID) && GsonFactory.allowSerialize(todo, "responsible_person_id")) {
            todoJsonObject.add("responsible_person_id", GsonFactory.getPrimitiveFromString(responsiblePersonID));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "description", description) && GsonFactory.allowSerialize(todo, "description")) {
            todoJsonObject.add("description", GsonFactory.getPrimitiveFromString(description));
        }
        // A null dirtyFields means nothing is tracked, so both booleans are sent. With tracking,
        // an unchanged flag is left out even if true.
        if (dirtyFields == null || dirtyFields.isDirty("assignment_required")) {
            todoJsonObject.add("assignment_required", new JsonPrimitive(assignmentRequired));
        }
        if (dirtyFields == null || dirtyFields.isDirty("completed")) {
            todoJsonObject.add("completed", new JsonPrimitive(completed));
        }

        // The wrapper is built after all fields are set, so both shapes carry the same keys.
        if (!mExcludeRoot) {
            JsonObject rootJsonObject = new JsonObject();
            rootJsonObject.add("todo", todoJsonObject);
            return rootJsonObject;
        }

        return todoJsonObject;
    }
}
