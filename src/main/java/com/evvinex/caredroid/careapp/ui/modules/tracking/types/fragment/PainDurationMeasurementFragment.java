/*
 * Duration input with seconds as the base unit, so normalize returns whole seconds as a long and
 * stored values are truncated to seconds when restored.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment;

import com.evvinex.caredroid.careapp.ui.modules.tracking.types.PainDurationDataType;

import javax.measure.quantity.Duration;
import javax.measure.unit.SI;
import javax.measure.unit.Unit;

public class PainDurationMeasurementFragment extends DurationMeasurementFragment<PainDurationDataType> {

	@Override
	protected Unit<Duration> getBaseUnit() {
		return SI.SECOND;
	}
}
