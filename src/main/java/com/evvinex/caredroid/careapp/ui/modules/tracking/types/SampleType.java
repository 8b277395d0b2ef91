/*
 * One kind of tracked sample, holding its measurement fields keyed by each field's type. Gson
 * fills the sample type, and Configuration wraps the list read from the "sample_types" key. Fields
 * are attached afterwards through addDataType, and lookup and iteration go through the same map.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types;

import com.google.gson.annotations.SerializedName;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SampleType {
    public static final String TYPE = "type";
    public static final String CORRELATION = "correlation";
    @SerializedName(value = TYPE)
    private String mType;

    /**
     * LinkedHashMap keeps fields in the order they were added; adding a field whose type is
     * already present replaces the old one but keeps its position.
     */
    private final Map<String, DataType> mDataTypes;

    public SampleType() {
        mDataTypes = new LinkedHashMap<String, DataType>();
    }

    public String getType() {
        return mType;
    }

    public <T extends DataType> T getDataType(String type) {
        // Unchecked cast: asking for the wrong subclass fails only at the caller's assignment with
        // ClassCastException, and an unknown type returns null.
        return (T) mDataTypes.get(type);
    }

    public Collection<DataType> getDataTypes() {
        // Read-only view over the live map, so fields added later show up in it.
        return Collections.unmodifiableCollection(mDataTypes.values());
    }

    public <T extends DataType> void addDataType(T dataType) {
        mDataTypes.put(dataType.getType(), dataType);
    }

    public static final class Configuration {
        private static final String SAMPLE_TYPES = "sample_types";
        @SerializedName(value = SAMPLE_TYPES)
        private List<SampleType> mTypes;

        public final List<SampleType> getTypes() {
            return mTypes;
        }
    }
}
