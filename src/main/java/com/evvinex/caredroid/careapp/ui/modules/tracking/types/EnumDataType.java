/*
 * Measurement whose value is one of a fixed list of keys, with display names looked up in the
 * tracking registry under the tracker type and editing done in the enum fragment.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types;

import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.BaseMeasurementFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.EnumMeasurementFragment;

import java.util.Arrays;
import java.util.List;

public class EnumDataType extends DataType {
    /**
     * Fixed-size list backed by the array passed to setTypes, and null until that call.
     */
    private List<String> mTypes;

    public String getEnumName(String value) {
        // Depends on mTrackerType being set; the lookup passes the tracker type, not this field's
        // own type.
        return TrackingRegistry.getInstance().getEnumName(mTrackerType, value);
    }

    public List<String> getTypes() {
        return mTypes;
    }

    public void setTypes(String[] types) {
        // Write-once, like setTrackerType: a second call throws.
        if (null != mTypes) {
            throw new IllegalStateException("Enum types are already defined!");
        }
        this.mTypes = Arrays.asList(types);
    }

    @Override
    public Class<? extends BaseMeasurementFragment> getFragmentClass() {
        return EnumMeasurementFragment.class;
    }
}
