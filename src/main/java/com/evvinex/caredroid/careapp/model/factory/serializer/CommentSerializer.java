/*
 * Serializes a comment as a flat object holding only body and created_at, each omitted when null
 * or empty, so a comment with neither yields {}. No dirty-field filtering or root key is applied.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer;

import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.Comment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class CommentSerializer implements JsonSerializer<Comment> {

	@Override
	public JsonElement serialize(final Comment comment, final Type type, final JsonSerializationContext context) {

		final JsonObject jsonObject = new JsonObject();

		if (!TextUtils.isEmpty(comment.getBody())) {
			jsonObject.add("body", new JsonPrimitive(comment.getBody()));
		}
		if (!TextUtils.isEmpty(comment.getCreatedAt())) {
			jsonObject.add("created_at", new JsonPrimitive(comment.getCreatedAt()));
		}
		return jsonObject;
	}

}
