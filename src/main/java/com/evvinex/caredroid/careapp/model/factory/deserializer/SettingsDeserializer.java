/*
 * Reads Settings from JSON with the cache Gson from GsonFactory and stores the source JSON text on
 * the object through setContentVersion.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class SettingsDeserializer implements JsonDeserializer<Settings> {

    @Override
    public Settings deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
        final String jsonString = json.toString();
        final Settings settings = GsonFactory.getCacheFactory().fromJson(jsonString, Settings.class);
        // Members that the Settings class does not map are still present in this stored text,
        // since the whole element string is passed.
        settings.setContentVersion(jsonString);
        return settings;
    }
}
