/*
 * Describes one measurement field of a tracked sample. Gson fills the type, unit, value kind and
 * the error and warning rule sets from JSON, while the owning tracker type is set afterwards and
 * the display name is resolved lazily. Validation passes a numeric value through the error rules,
 * then the warning rules, both via getRuleSetMessage and ValueRules.getString. A warning is
 * rewritten into a generic message that carries the formatted value. Formatting depends on the
 * value kind string: scale and number kinds truncate to an int, while float and unknown kinds keep
 * up to two decimals, and subclasses may override either step.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types;

import android.content.Context;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.BaseMeasurementFragment;
import com.evvinex.caredroid.careapp.utils.StringExt;
import com.google.gson.annotations.SerializedName;

public abstract class DataType {
    public static final String TYPE = "type";
    public static final String UNIT = "unit";
    public static final String VALUE_TYPE = "valueType";
    public static final String ERROR = "error";
    public static final String WARNING = "warning";
    public static final String TYPE_FLOAT = "float";
    public static final String TYPE_ZERO_TO_TEN = "zeroToTen";
    public static final String TYPE_ONE_TO_TEN = "oneToTen";
    public static final String TYPE_NUMBER = "number";
    public static final String TYPE_ENUM = "enum";
    /**
     * Set once through setTrackerType and joined with mType in getQualifiedName and in registry
     * lookups.
     */
    protected String mTrackerType;
    /**
     * Cache for getName, filled from the registry on the first call.
     */
    protected String mName;
    @SerializedName(value = TYPE)
    private String mType;
    @SerializedName(value = UNIT)
    private String mUnit;
    @SerializedName(value = VALUE_TYPE)
    private String mValueType;
    @SerializedName(value = ERROR)
    private ValueRules mError;
    @SerializedName(value = WARNING)
    private ValueRules mWarning;

    public String getTrackerType() {
        return mTrackerType;
    }

    public void setTrackerType(String trackerType) {
        // Write-once: once a non-null tracker type is stored, any further call throws, even with
        // the same value.
        if (null != mTrackerType) {
            throw new IllegalStateException("Tracker type is already defined!");
        }
        this.mTrackerType = trackerType;
    }

    public String getName() {
        // The lookup needs mTrackerType to be set first; if the registry returns null, the lookup
        // repeats on every call.
        if (null == mName) {
            mName = TrackingRegistry.getInstance().getMeasurementName(mTrackerType, mType);
        }

        return mName;
    }

    public String getQualifiedName() {
        // For example, tracker type "bloodPressure" and type "systolic" give
        // "bloodPressure.systolic"; UnitDataType uses this key to look up the unit system.
        return mTrackerType + "." + mType;
    }

    public String getType() {
        return mType;
    }

    public String getUnit() {
        return mUnit;
    }

    public String getValueType() {
        return mValueType;
    }

    public abstract Class<? extends BaseMeasurementFragment> getFragmentClass();

    public boolean hasIssue(Context context, Object value) {
        // Error rules are checked first and either rule set yields true; non-numeric values never
        // produce an issue, because getRuleSetMessage returns null for them.
        return null != getError(context, value) || null != getWarning(context, value);
    }

    public String getError(Context context, Object value) {
        return getRuleSetMessage(context, value, mError);
    }

    public String getWarning(Context context, Object value) {
        String message = getRuleSetMessage(context, value, mWarning);
        if (null != message) {
            // A non-null message only comes back for a Number value, so this cast cannot fail.
            Number number = (Number) value;
            String formattedValue;
            // Unit types treat the value as SI and show it in the user's unit system; other types
            // use the value-kind formatting.
            if (this instanceof UnitDataType) {
                formattedValue = ((UnitDataType) this).formatValue(number);
            } else {
                formattedValue = getFormattedValue(number.floatValue());
            }
            // The rule-specific text is dropped; the warning shows only the formatted value inside
            // a generic string.
            message = context.getString(R.string.module_tracking_edit_validation_warning, formattedValue);
        }
        return message;
    }

    private String getRuleSetMessage(Context context, Object value, ValueRules rules) {
        String message = null;
        // Non-numbers and a missing rule set both yield null, meaning no message.
        if (value instanceof Number) {
            if (null != rules) {
                message = rules.getString(context, this, ((Number) value).floatValue());
            }
        }
        return message;
    }

    public String getFormattedValue(String number) {
        String formattedValue;
        // mValueType must be non-null, since switching on a null String throws
        // NullPointerException.
        switch (mValueType) {
            case TYPE_ZERO_TO_TEN:
            case TYPE_ONE_TO_TEN:
            case TYPE_NUMBER:
            case TYPE_FLOAT:
                // Numeric kinds parse the text and reuse the float overload, which a subclass may
                // override. Unparsable text such as "abc" is returned unchanged, as is any text
                // for enum or unknown kinds.
                try {
                    formattedValue = getFormattedValue(Float.parseFloat(number));
                    break;
                } catch (NumberFormatException e) {
                    formattedValue = number;
                    break;
                }
            default:
                formattedValue = number;
                break;
        }
        return formattedValue;
    }

    public String getFormattedValue(float number) {
        String formattedValue;
        switch (mValueType) {
            case TYPE_ZERO_TO_TEN:
            case TYPE_ONE_TO_TEN:
            case TYPE_NUMBER:
                // The cast truncates toward zero: 7.9 becomes "7" and -2.5 becomes "-2".
                formattedValue = String.valueOf((int) number);
                break;
            case TYPE_FLOAT:
            default: {
                // Whole values print without decimals, so 3.0 gives "3". Other values get two
                // places in the default locale and then pass through StringExt.stripTrailingZeros,
                // so 3.1 starts out as "3.10".
                formattedValue = Math.round(number) == number
                        ? String.valueOf((int) number)
                        : StringExt.stripTrailingZeros(String.format("%.2f", number));
                break;
            }
        }
        return formattedValue;
    }
}
