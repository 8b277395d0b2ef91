/*
 * Placeholder field for a measurement type the app has no handling for; it records that type once
 * and returns no fragment class.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types;

import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.BaseMeasurementFragment;

public class UnsupportedDataType extends DataType {
    private String mMeasurementType;

    public String getMeasurementType() {
        return mMeasurementType;
    }

    public void setMeasurementType(String measurementType) {
        // Write-once: a second assignment throws IllegalStateException.
        if (null != mMeasurementType) {
            throw new IllegalStateException("Measurement type is already defined!");
        }
        this.mMeasurementType = measurementType;
    }

    @Override
    public Class<? extends BaseMeasurementFragment> getFragmentClass() {
        return null;
    }
}
