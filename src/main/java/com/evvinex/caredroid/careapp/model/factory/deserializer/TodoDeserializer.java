package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.Todo;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class TodoDeserializer implements JsonDeserializer<Todo> {

    @Override
    public Todo deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
        // The element is serialized once, so the parse and the stored content use identical text.
        final String jsonString = json.toString();
        final Todo todo = GsonFactory.getCacheFactory().fromJson(jsonString, Todo.class);
        todo.setContentVersion(jsonString);
        return todo;
    }
}
