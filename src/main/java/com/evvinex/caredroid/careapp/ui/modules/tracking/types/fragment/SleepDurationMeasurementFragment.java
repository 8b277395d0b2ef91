/*
 * Duration entry for sleep, taking all behaviour from the duration fragment except that its base
 * unit is hours.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment;

import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SleepDurationDataType;

import javax.measure.quantity.Duration;
import javax.measure.unit.NonSI;
import javax.measure.unit.Unit;

public class SleepDurationMeasurementFragment extends DurationMeasurementFragment<SleepDurationDataType> {

    @Override
    protected Unit<Duration> getBaseUnit() {
        return NonSI.HOUR;
    }
}
