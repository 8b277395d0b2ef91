/*
 * Builds {"settings": {...}} for a settings update. time_zone is written, after
 * SettingsUtils.fixTimeZone, when both GsonFactory checks pass. Topics are written only when the
 * dirty fields mark them changed.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer;

import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.TopicList;
import com.evvinex.caredroid.careapp.model.base.DirtyFields;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.utils.SettingsUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Gson serializer for @Settings
 */
public class SettingsSerializer implements JsonSerializer<Settings> {

    private final static String TAG = SettingsSerializer.class.getSimpleName();

    @Override
    public JsonElement serialize(final Settings settings, final Type type, final JsonSerializationContext jsonSerializationContext) {
        // Create root Json Object
        JsonObject rootJsonObject = new JsonObject();
        JsonObject settingsJsonObject = new JsonObject();
        final String timeZone = settings.getTimeZone();
        final TopicList topics = settings.getTopics();
        final DirtyFields dirtyFields = settings.getDirtyFields();
        if (GsonFactory.allowEmpty(dirtyFields, "time_zone", timeZone) && GsonFactory.allowSerialize(settings, "time_zone")) {
            // The time zone is passed through SettingsUtils.fixTimeZone before being written, so
            // the JSON value can differ from the one stored in Settings.
            settingsJsonObject.add("time_zone", GsonFactory.getPrimitiveFromString(SettingsUtils.fixTimeZone(timeZone)));
        }
        // Unlike the GsonFactory checks, this test omits topics when dirtyFields is null, so
        // settings without change tracking never send topics.
        if (dirtyFields != null && dirtyFields.isDirty("topics")) {
            final JsonArray topicArray = new JsonArray();
            for (String topic : topics) {
                topicArray.add(GsonFactory.getPrimitiveFromString(topic));
            }
            settingsJsonObject.add("topics", topicArray);
        }
        rootJsonObject.add("settings", settingsJsonObject);

        return rootJsonObject;
    }
}
