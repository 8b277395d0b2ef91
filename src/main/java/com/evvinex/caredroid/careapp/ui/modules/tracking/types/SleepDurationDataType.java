/*
 * Sleep duration whose value is in hours; it is converted to seconds before the shared duration
 * formatting and entered in the sleep fragment.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types;

import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.DurationMeasurementFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.SleepDurationMeasurementFragment;

import javax.measure.quantity.Duration;
import javax.measure.unit.NonSI;
import javax.measure.unit.SI;

import org.jscience.physics.amount.Amount;

public class SleepDurationDataType extends DurationDataType {
    @Override
    public Class<? extends DurationMeasurementFragment> getFragmentClass() {
        return SleepDurationMeasurementFragment.class;
    }

    @Override
    public String getFormattedValue(float value) {
        // Example: 7.5 hours becomes 27000 seconds, which the parent shows as "7h 30m"; any part
        // below a minute is dropped by the parent.
        Amount<Duration> durationAmount = Amount.valueOf(value, NonSI.HOUR);
        return super.getFormattedValue((float) durationAmount.doubleValue(SI.SECOND));
    }
}
