/*
 * Builds the JSON body for an inbox conversation, nested under a "conversation" key. Category and
 * subject are sent when non-empty, and the read flag only when dirty tracking marks it. An
 * attached message is embedded through InboxMessageSerializer.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer;

import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.InboxConversation;
import com.evvinex.caredroid.careapp.model.base.DirtyFields;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class InboxConversationSerializer implements JsonSerializer<InboxConversation>{

    @Override
    public JsonElement serialize(InboxConversation conversation, Type typeOfSrc, JsonSerializationContext context) {
        DirtyFields dirtyFields = conversation.getDirtyFields();

        JsonObject jsonConversation = new JsonObject();
        JsonObject jsonRoot = new JsonObject();
        // An empty or null category or subject is left out rather than sent as an empty string.
        if (!TextUtils.isEmpty(conversation.mCategory)) {
            jsonRoot.add("category", GsonFactory.getPrimitiveFromString(conversation.mCategory));
        }

        if (!TextUtils.isEmpty(conversation.mSubject)) {
            jsonRoot.add("subject", GsonFactory.getPrimitiveFromString(conversation.mSubject));
        }

        // With no dirty-field set the read flag is left out, so it goes out only after being
        // marked dirty.
        if (dirtyFields != null && dirtyFields.isDirty("read")) {
            jsonRoot.add("read", GsonFactory.getPrimitiveFromBoolean(conversation.mRead));
        }

        // The message is passed with wrap true, so "links" holds {"message":{...}} rather than the
        // bare message fields.
        if (conversation.mMessage != null) {
            jsonRoot.add("links", InboxMessageSerializer.toJsonElement(conversation.mMessage, true));
        }

        jsonConversation.add("conversation", jsonRoot);


        return jsonConversation;
    }
}
