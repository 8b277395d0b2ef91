/*
 * Whole-number measurement that only picks the number input fragment, with validation and
 * formatting left to DataType.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types;

import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.BaseMeasurementFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.NumberMeasurementFragment;

public class NumberDataType extends DataType {
    @Override
    public Class<? extends BaseMeasurementFragment> getFragmentClass() {
        return NumberMeasurementFragment.class;
    }
}
