/*
 * Duration measurement for headaches that uses the pain duration input fragment and keeps
 * DurationDataType's seconds-based formatting.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types;

import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.DurationMeasurementFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.PainDurationMeasurementFragment;

public class HeadacheDurationDataType extends DurationDataType {
    @Override
    public Class<? extends DurationMeasurementFragment> getFragmentClass() {
        return PainDurationMeasurementFragment.class;
    }
}
