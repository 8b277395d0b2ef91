/*
 * Plain decimal measurement that only picks the float input fragment, leaving validation and
 * formatting to DataType.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types;

import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.BaseMeasurementFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.FloatMeasurementFragment;

public class FloatDataType extends DataType {
    @Override
    public Class<? extends BaseMeasurementFragment> getFragmentClass() {
        return FloatMeasurementFragment.class;
    }
}
