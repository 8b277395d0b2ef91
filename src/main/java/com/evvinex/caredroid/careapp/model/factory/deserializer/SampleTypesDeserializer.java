/*
 * Builds a SampleType from tracker-type JSON and attaches one or more DataType objects that
 * describe its measurements. The base SampleType is parsed first. Each object in a "correlation"
 * array then goes through jsonToType, or the whole object does when that array is absent.
 * jsonToType picks a DataType subclass from the sample type name, measurement type and value type,
 * parses into it, and then sets fields the JSON does not supply. All parsing uses the cache Gson
 * from GsonFactory.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.DataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.EnumDataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.FloatDataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.HeadacheDurationDataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.HeightDataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.NumberDataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.OneToTenDataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.PainDurationDataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SleepDurationDataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.TemperatureDataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.UnsupportedDataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.WeightDataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.ZeroToTenDataType;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

public class SampleTypesDeserializer implements JsonDeserializer<SampleType> {

    @Override
    public SampleType deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
        final SampleType sampleType = GsonFactory.getCacheFactory().fromJson(json, SampleType.class);
        final String sampleTypeName = sampleType.getType();
        // getAsJsonArray returns null when "correlation" is missing, and that selects the
        // single-measurement path.
        final JsonArray correlation = json.getAsJsonObject().getAsJsonArray("correlation");
        DataType dataType;
        if (correlation != null) {
            for (final JsonElement element : correlation) {
                // Non-object entries are skipped, so an array of two objects and one string adds
                // two data types.
                if (element instanceof JsonObject) {
                    dataType = jsonToType(element.getAsJsonObject(), sampleTypeName);
                    sampleType.addDataType(dataType);
                }
            }
        } else {
            // Without correlations, the sample type object itself also describes its one
            // measurement, so its own "type" and "valueType" are read.
            dataType = jsonToType(json.getAsJsonObject(), sampleTypeName);
            sampleType.addDataType(dataType);
        }
        return sampleType;
    }

    /**
     * Both "type" and "valueType" must be present: a missing member makes get return null, and the
     * getAsString call then throws.
     */
    private DataType jsonToType(final JsonObject json, final String sampleTypeName) {
        final String type = json.get("type").getAsString();
        final String valueType = json.get("valueType").getAsString();
        final Class<? extends DataType> clazz = getClassForType(sampleTypeName, type, valueType);
        final DataType dataType = GsonFactory.getCacheFactory().fromJson(json, clazz);
        postProcessDataType(sampleTypeName, type, dataType);
        return dataType;
    }

    private Class<? extends DataType> getClassForType(final String sampleTypeName, final String measurementType,
                                                      final String valueType) {
        final Class<? extends DataType> clazz;
        // Specific pairs are tried first and need both names to match. For example, sample type
        // "pain" with measurement "duration" gives PainDurationDataType, while "pain" with any
        // other measurement falls through to the valueType switch.
        if (sampleTypeName.equals("bodyMass") && measurementType.equals("bodyMass")) {
            clazz = WeightDataType.class;
        } else if (sampleTypeName.equals("height") && measurementType.equals("height")) {
            clazz = HeightDataType.class;
        } else if (sampleTypeName.equals("pain") && measurementType.equals("duration")) {
            clazz = PainDurationDataType.class;
        } else if (sampleTypeName.equals("sleepDuration") && measurementType.equals("sleepDuration")) {
            clazz = SleepDurationDataType.class;
        } else if (sampleTypeName.equals("headache") && measurementType.equals("duration")) {
            clazz = HeadacheDurationDataType.class;
        } else if (sampleTypeName.equals("bodyTemperature") && measurementType.equals("bodyTemperature")) {
            clazz = TemperatureDataType.class;
        } else {
            // Example: a "zeroToTen" value type maps to ZeroToTenDataType, and an unknown value
            // type maps to UnsupportedDataType instead of failing.
            switch (valueType) {
                case "zeroToTen":
                    clazz = ZeroToTenDataType.class;
                    break;
                case "oneToTen":
                    clazz = OneToTenDataType.class;
                    break;
                case "enum":
                    clazz = EnumDataType.class;
                    break;
                case "number":
                    clazz = NumberDataType.class;
                    break;
                case "float":
                    clazz = FloatDataType.class;
                    break;
                default:
                    clazz = UnsupportedDataType.class;
                    break;
            }
        }
        return clazz;
    }

    private void postProcessDataType(final String sampleTypeName, final String measurementType, final DataType dataType) {
        // Every data type gets the parent sample type's name, including correlation entries that
        // are parsed on their own.
        dataType.setTrackerType(sampleTypeName);
        if (dataType instanceof EnumDataType) {
            final EnumDataType enumDataType = (EnumDataType) dataType;
            // Only "seizure" gets a predefined option list; every other enum sample type gets an
            // empty array rather than null.
            switch (sampleTypeName) {
                case "seizure":
                    enumDataType.setTypes(SampleTypes.Seizure.Types.ALL);
                    break;
                default:
                    enumDataType.setTypes(new String[0]);
                    break;
            }
        }
        // Stores the measurement type on types that no specific class handles, since the chosen
        // class alone no longer shows it.
        if (dataType instanceof UnsupportedDataType) {
            ((UnsupportedDataType) dataType).setMeasurementType(measurementType);
        }
    }
}
