/*
 * Duration measurement for pain, entered in the pain duration fragment and shown by
 * DurationDataType as hours, minutes or, under a minute, seconds.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types;

import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.DurationMeasurementFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.PainDurationMeasurementFragment;

public class PainDurationDataType extends DurationDataType {
    @Override
    public Class<? extends DurationMeasurementFragment> getFragmentClass() {
        return PainDurationMeasurementFragment.class;
    }
}
