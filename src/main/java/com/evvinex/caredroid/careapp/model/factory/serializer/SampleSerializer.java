/*
 * Serializes a Sample with no wrapper object. The id is written when non-empty, and timestamp and
 * type are written only when both GsonFactory checks pass. Measurements go through
 * prepareMeasurement, which skips unchanged ones, types the rest by their data type and sends
 * deleted ones with a null value.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer;

import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.model.base.DirtyFields;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Gson serializer for @Sample
 */
public class SampleSerializer implements JsonSerializer<Sample> {

    @Override
    public JsonElement serialize(final Sample sample, final Type type, final JsonSerializationContext jsonSerializationContext) {
        // Create root Json Object
        JsonObject sampleJson = new JsonObject();

        String timestamp = sample.getTimestamp();
        String type2 = sample.getType();
        String id = sample.getId();
        DirtyFields dirtyFields = sample.getDirtyFields();

        if (!TextUtils.isEmpty(id)) {
            sampleJson.add("id", GsonFactory.getPrimitiveFromString(id));
        }
        // Both checks must pass: allowEmpty looks at the dirty fields and the value, and
        // allowSerialize looks at the sample and the key.
        if (GsonFactory.allowEmpty(dirtyFields, "timestamp", timestamp) && GsonFactory.allowSerialize(sample, "timestamp")) {
            sampleJson.add("timestamp", GsonFactory.getPrimitiveFromString(timestamp));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "type", type2) && GsonFactory.allowSerialize(sample, "type")) {
            sampleJson.add("type", GsonFactory.getPrimitiveFromString(type2));
        }
        if (GsonFactory.allowSerialize(sample, "measurements")) {
            final JsonArray measurementsArray = new JsonArray();
            // getMeasurements is iterated without a null check.
            for (final Measurement measurement : sample.getMeasurements()) {
                JsonObject preparedMeasurement = prepareMeasurement(sample, measurement);
                if (null != preparedMeasurement) {
                    measurementsArray.add(preparedMeasurement);
                }
            }
            // When every measurement was filtered out, the key is omitted rather than sent as [].
            if (measurementsArray.size() != 0) { // To avoid sending empty array
                sampleJson.add("measurements", measurementsArray);
            }
        }

        return sampleJson;
    }

    /**
     * Returns null for a measurement that needs no update, and otherwise a {"value", "type"}
     * object.
     */
    private JsonObject prepareMeasurement(final Sample sample, final Measurement measurement) {
        JsonElement jsonObject = null;
        if (!measurement.isDeleted()) {
            // A measurement is skipped only when the sample and the measurement both already exist
            // and the measurement is not dirty. For a new sample, every live measurement is sent.
            if (!sample.isNew() && !measurement.isNew() && !measurement.isDirty()) {
                return null;
            }
            String rawValue = measurement.getValue();
            // The value is stored as a string and converted by the data type's value type. For
            // example, "float" with "36.6" becomes the number 36.6, and "zeroToTen" with "7"
            // becomes 7. An integer type holding "7.5" makes parseInt throw NumberFormatException.
            switch (measurement.getDataType().getValueType()) {
                case "float":
                    jsonObject = GsonFactory.getPrimitiveFromNumber(Float.parseFloat(rawValue));
                    break;
                case "number":
                case "oneToTen":
                case "zeroToTen":
                    jsonObject = GsonFactory.getPrimitiveFromNumber(Integer.parseInt(rawValue));
                    break;
                default:
                    jsonObject = GsonFactory.getPrimitiveFromString(rawValue);
                    break;
            }
        }

        // A deleted measurement is sent with a null value
        final JsonObject measurementJsonObject = new JsonObject();
        // For a deleted measurement, jsonObject is still null here, and JsonObject.add stores it
        // as JSON null.
        measurementJsonObject.add("value", jsonObject);

        measurementJsonObject.add("type", GsonFactory.getPrimitiveFromString(measurement.getType()));
        return measurementJsonObject;
    }


}
