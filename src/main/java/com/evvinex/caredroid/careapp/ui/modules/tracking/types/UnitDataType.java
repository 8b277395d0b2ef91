/*
 * Base for measurements held in an SI base unit and shown in SI or a non-SI unit, depending on the
 * unit system looked up for the qualified name. Subclasses give both base units and the two
 * formatters. formatValue and getValue parse any object's text as an SI value, then format it or
 * convert it for the active system. getFormattedValue instead takes its input as already being in
 * the active system's unit.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types;

import android.text.TextUtils;

import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.BaseMeasurementFragment;
import com.evvinex.caredroid.careapp.utils.StringExt;
import com.evvinex.caredroid.careapp.utils.UnitSystem;

import javax.measure.quantity.Quantity;
import javax.measure.unit.Unit;

import org.jscience.physics.amount.Amount;

public abstract class UnitDataType<T extends Quantity> extends DataType {
    public abstract Unit<T> getBaseUnitSI();

    public abstract Unit<T> getBaseUnitNonSI();

    @Override
    public abstract Class<? extends BaseMeasurementFragment> getFragmentClass();

    public abstract String formatSI(Amount<T> value);

    public abstract String formatNonSI(Amount<T> value);

    /**
     * A null or empty unit adds nothing; otherwise a space separates number and unit. Whole values
     * print as a long, so 70.0 with "kg" gives "70 kg"; other values use two decimals and
     * trimFloat, so 70.456 gives "70.46 kg".
     */
    public String formatAndTrim(double value, String unit) {
        String str;
        if (TextUtils.isEmpty(unit)) {
            unit = "";
        } else {
            unit = " " + unit;
        }

        if (value == Math.round(value)) {
            str = (long) value + unit;
        } else {
            str = String.format("%.2f", value);
            str = trimFloat(str) + unit;
        }
        return str;
    }

    public final String formatValue(Object value) {
        String str = null;
        try {
            // String.valueOf lets Integer bounds, floats and text share one parse path; a null
            // value becomes "null", which fails to parse, so the method returns null.
            Amount<T> amount = Amount.valueOf(Float.parseFloat(String.valueOf(value)), getBaseUnitSI());
            // trimFloat only changes text that parses as a float, so a result that ends in a unit
            // passes through unchanged.
            str = trimFloat(isUnitSystemMetric() ? formatSI(amount) : formatNonSI(amount));
        } catch (NumberFormatException e) {
            // swallow message as we will return null instead
        }
        return str;
    }

    public final float getValue(Object value) {
        float result = Float.NaN;
        try {
            Amount<T> amount = Amount.valueOf(Float.parseFloat(String.valueOf(value)), getBaseUnitSI());
            // Metric returns the SI number as is; otherwise it converts, so 100 kg returns about
            // 220.46 pounds.
            result = isUnitSystemMetric() ? (float) amount.getEstimatedValue()
                    : (float) amount.doubleValue(getBaseUnitNonSI());
        } catch (NumberFormatException e) {
            // swallow message as we will return NaN instead
        }

        return result;
    }

    public static String trimFloat(String value) {
        try {
            // By trying to parse a float we can check if we have a float or not.
            Float.parseFloat(value);
            value = StringExt.stripTrailingZeros(value);
        } catch (NumberFormatException e) {
            // swallow message as we will return value
        }
        return value;
    }

    @Override
    public String getFormattedValue(float value) {
        String formatted;
        // Unlike formatValue, the input is read in the active system's base unit and is not
        // converted first: 150 under a non-metric system means 150 lbs.
        if (isUnitSystemMetric()) {
            formatted = formatSI(Amount.valueOf(value, getBaseUnitSI()));
        } else {
            formatted = formatNonSI(Amount.valueOf(value, getBaseUnitNonSI()));
        }

        return formatted;
    }

    @UnitSystem.Unit
    protected final int getUnitSystem() {
        // The unit system is stored per qualified name, so the tracker type and the type must both
        // be set before any formatting.
        return UnitSystem.getUnit(getQualifiedName());
    }

    protected final boolean isUnitSystemMetric() {
        return UnitSystem.isMetric(getUnitSystem());
    }
}
