/*
 * Converts an adherence data point into a JSON object whose single key holds a one-element array
 * with the point's fields. The mAsDirected flag becomes an integer as_needed value. The string
 * fields go through GsonFactory.getElementFromString. The id and the medication link are written
 * only when non-empty.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer;

import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class AdherenceDataPointSerializer implements JsonSerializer<AdherenceDataPoint> {

    /**
     * Root key under which the one-element array is nested, giving output shaped like
     * {"adherence_data_points":[{...}]}.
     */
    static final String ENTITY_PATH_ADHERENCE_DATA_POINTS = "adherence_data_points";

    @Override
    public JsonElement serialize(final AdherenceDataPoint source, final Type type, final JsonSerializationContext context) {

        JsonArray jsonArray = new JsonArray();
        JsonObject jsonObject = new JsonObject();
        // The boolean is sent as an integer flag rather than a JSON boolean, so true gives
        // "as_needed":1 and false gives "as_needed":0.
        if (source.mAsDirected) {
            jsonObject.add("as_needed", new JsonPrimitive(1));
        } else {
            jsonObject.add("as_needed", new JsonPrimitive(0));
        }

        jsonObject.add("dosage", GsonFactory.getElementFromString(source.mDosage, true));
        jsonObject.add("frequency", GsonFactory.getElementFromString(source.mFrequency, true));

        // A null or empty id leaves the "id" key out entirely, so a point that has no id yet
        // produces an object without it.
        final String id = source.getId();
        if (!TextUtils.isEmpty(id)) {
            jsonObject.add("id", new JsonPrimitive(id));
        }
        JsonObject linksObject = new JsonObject();
        final AdherenceDataPoint.MedicationLink links = source.mLinks;
        // With null links or an empty medication id, "links" is still written, as an empty object
        // {}.
        if (links != null) {
            if (!TextUtils.isEmpty(links.mMedicationId)) {
                linksObject.add("medication", new JsonPrimitive(links.mMedicationId));
            }
        }

        // The links object is added unconditionally, so the key is present in every output.
        jsonObject.add("links", linksObject);
        jsonObject.add("medication_name", GsonFactory.getElementFromString(source.mMedicationName, true));
        jsonObject.add("quantity", GsonFactory.getElementFromString(source.mQuantity, true));
        jsonObject.add("status", GsonFactory.getElementFromString(source.mStatus, true));
        jsonObject.add("time_stamp", GsonFactory.getElementFromString(source.mTimeStamp, true));
        jsonObject.add("unit", GsonFactory.getElementFromString(source.mUnit, true));

        jsonArray.add(jsonObject);

        final JsonObject rootObject;
        rootObject = new JsonObject();
        rootObject.add(ENTITY_PATH_ADHERENCE_DATA_POINTS, jsonArray);

        source.getDirtyFields();

        return rootObject;
    }
}
