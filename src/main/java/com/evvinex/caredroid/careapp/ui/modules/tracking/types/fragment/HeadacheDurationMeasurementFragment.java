/*
 * Duration input with seconds as the base unit, so values are kept as whole seconds and restored
 * by truncating the stored number to a long.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment;

import com.evvinex.caredroid.careapp.ui.modules.tracking.types.HeadacheDurationDataType;

import javax.measure.quantity.Duration;
import javax.measure.unit.SI;
import javax.measure.unit.Unit;

public class HeadacheDurationMeasurementFragment extends DurationMeasurementFragment<HeadacheDurationDataType> {

	@Override
	protected Unit<Duration> getBaseUnit() {
		return SI.SECOND;
	}
}
