/*
 * Temperature measurement held in Celsius and shown in Celsius or Fahrenheit. JScience amounts do
 * the conversion, and formatAndTrim keeps at most two decimals.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types;

import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.TemperatureMeasurementFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.UnitMeasurementFragment;

import javax.measure.quantity.Temperature;
import javax.measure.unit.NonSI;
import javax.measure.unit.SI;
import javax.measure.unit.Unit;

import org.jscience.physics.amount.Amount;

public class TemperatureDataType extends UnitDataType<Temperature> {
    @Override
    public Class<? extends UnitMeasurementFragment> getFragmentClass() {
        return TemperatureMeasurementFragment.class;
    }

    @Override
    public Unit<Temperature> getBaseUnitSI() {
        return SI.CELSIUS;
    }

    @Override
    public Unit<Temperature> getBaseUnitNonSI() {
        return NonSI.FAHRENHEIT;
    }

    @Override
    public String formatSI(Amount<Temperature> temperature) {
        // Assumes the amount is already in Celsius, which is the unit getFormattedValue and
        // formatValue build it in when the metric system is active.
        return formatAndTrim(temperature.getEstimatedValue(), "°C");
    }

    @Override
    public String formatNonSI(Amount<Temperature> temperature) {
        // Converts from the amount's unit to Fahrenheit: 37 °C gives 98.6 °F, formatted as "98.60"
        // before trimming.
        return formatAndTrim(temperature.to(getBaseUnitNonSI()).getEstimatedValue(), "°F");
    }
}
