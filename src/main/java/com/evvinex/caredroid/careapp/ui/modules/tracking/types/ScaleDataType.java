/*
 * Base for bounded integer scales edited with a seek bar, with subclasses fixing the bounds
 * through getMin and getMax.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types;

import android.content.res.Resources;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.BaseMeasurementFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment.SeekBarMeasurementFragment;

public abstract class ScaleDataType extends DataType {
    /**
     * Fills a string resource with the measurement's value and the scale maximum; for example,
     * value 7 on a 1 to 10 scale passes 7 and 10.
     */
    public static String format(Resources resources, Measurement measurement) {
        DataType dataType = measurement.getDataType();
        // Any other data type is rejected, and the exception names the measurement type.
        if (!(dataType instanceof ScaleDataType)) {
            throw new IllegalArgumentException(measurement.getType() + " is not a ScaleDataType");
        }

        ScaleDataType scaleDataType = (ScaleDataType) dataType;
        return resources.getString(R.string.module_tracking_measurement_scale_format,
                measurement.getValue(), scaleDataType.getMax());
    }

    public abstract int getMax();

    public abstract int getMin();

    @Override
    public Class<? extends BaseMeasurementFragment> getFragmentClass() {
        return SeekBarMeasurementFragment.class;
    }
}
