/*
 * Converts an inbox message into JSON holding its kind and body, each only when non-empty, either
 * wrapped under a "message" key or bare. The static helper lets InboxConversationSerializer embed
 * a message in the same form that the Gson entry point produces.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer;

import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.InboxMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class InboxMessageSerializer implements JsonSerializer<InboxMessage> {

    /**
     * wrap true yields {"message":{...}}; false returns the inner object itself, which is empty
     * when kind and body are both empty.
     */
    public static JsonElement toJsonElement(InboxMessage message, boolean wrap) {
        message.getDirtyFields();

        JsonObject jsonMessage = new JsonObject();
        JsonObject jsonRoot = new JsonObject();
        if (!TextUtils.isEmpty(message.mKind)) {
            jsonRoot.add("kind", new JsonPrimitive(message.mKind));
        }

        if (!TextUtils.isEmpty(message.getBody())) {
            jsonRoot.add("body", new JsonPrimitive(message.getBody()));
        }

        if (wrap) {
            jsonMessage.add("message", jsonRoot);
        }

        return wrap ? jsonMessage: jsonRoot;
    }

    @Override
    public JsonElement serialize(InboxMessage message, Type typeOfSrc, JsonSerializationContext context) {


        // Always wrapped, matching what a conversation embeds under "links".
        return toJsonElement(message, true);
    }
}
