/*
 * Optional bounds for a numeric field, read from JSON as min, max and allowZero, any of which may
 * be absent. getString checks a value against them in a fixed order and returns the first matching
 * localized message, or null when the value passes. The bounds are formatted through the owning
 * data type.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types;

import android.content.Context;

import com.evvinex.caredroid.careapp.R;
import com.google.gson.annotations.SerializedName;

public class ValueRules {
    @SerializedName(value = "min")
    private Integer mMin;
    @SerializedName(value = "max")
    private Integer mMax;
    @SerializedName(value = "allowZero")
    private Boolean mAllowZero;

    public ValueRules() {
        // Empty constructor for json serialization
    }

    private String getFormattedBound(Integer bound, DataType dataType) {
        // A missing bound becomes empty text. Unit types read the bound as SI and show it in the
        // user's system, so a max of 200 for weight under a non-metric system shows as "440.92
        // lbs".
        String value;
        if (null == bound) {
            value = "";
        } else if (dataType instanceof UnitDataType) {
            value = ((UnitDataType) dataType).formatValue(bound);
        } else {
            // The Integer unboxes and widens to float here, which selects the float overload.
            value = dataType.getFormattedValue(bound);
        }
        return value;
    }

    public String getString(Context context, DataType dataType, float value) {
        // All three strings are formatted up front even when none is used; zeroString is the bound
        // shown when zero is not allowed.
        final String zeroString = getFormattedBound(0, dataType);
        final String minString = getFormattedBound(mMin, dataType);
        final String maxString = getFormattedBound(mMax, dataType);
        // Zero is rejected only when allowZero is explicitly false, so a missing flag allows it;
        // this check runs before the range checks.
        if (0 == value && Boolean.FALSE.equals(mAllowZero)) {
            return context.getString(R.string.module_tracking_edit_validation_more_than, zeroString);
        } else if (null != mMin && null != mMax && (value < mMin || value > mMax)) {
            return context.getString(R.string.module_tracking_edit_validation_between, minString, maxString);
        } else if (null != mMin && value < mMin) {
            return context.getString(R.string.module_tracking_edit_validation_more_than, minString);
        } else if (null != mMax && value > mMax) {
            return context.getString(R.string.module_tracking_edit_validation_less_than, maxString);
        }

        return null;
    }
}
