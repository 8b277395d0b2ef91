// Stand-in for MPAndroidChart's YAxis (not served by any registry): a value axis, fixed to a
// range or fitted to the data.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

public class YAxis extends AxisBase {
    public enum AxisDependency {
        LEFT, RIGHT
    }

    private YAxisValueFormatter mValueFormatter;
    private int mLabelCount = 6;
    private boolean mForceLabels;
    private float mAxisMinValue = Float.NaN;
    private float mAxisMaxValue = Float.NaN;

    public void setValueFormatter(YAxisValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public YAxisValueFormatter getValueFormatter() {
        return mValueFormatter;
    }

    public void setLabelCount(int count, boolean force) {
        // Raised to at least 2 but, unlike the library, never capped at 25.
        mLabelCount = Math.max(2, count);
        mForceLabels = force;
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public void setAxisMinValue(float min) {
        mAxisMinValue = min;
    }

    public void setAxisMaxValue(float max) {
        mAxisMaxValue = max;
    }

    public void resetAxisMinValue() {
        mAxisMinValue = Float.NaN;
    }

    public void resetAxisMaxValue() {
        mAxisMaxValue = Float.NaN;
    }

    /** The fixed minimum, or NaN when it fits the data. */
    public float getAxisMinValue() {
        return mAxisMinValue;
    }

    /** The fixed maximum, or NaN when it fits the data. */
    public float getAxisMaxValue() {
        return mAxisMaxValue;
    }
}
