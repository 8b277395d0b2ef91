/*
 * Reads a JSON string value and turns it into an android.net.Uri with Uri.parse.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import android.net.Uri;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class UriDeserializer implements JsonDeserializer<Uri> {

    @Override
    public Uri deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
        // A JSON object here makes getAsString throw, and so does an array unless it holds exactly
        // one element.
        return Uri.parse(json.getAsString());
    }
}
