/*
 * A vertical list of measurement rows, each showing a value and an optional unit. The add, set and
 * clear methods edit the MeasurementInfo list and then call rebindMeasurements, which reuses
 * inflated row views by position, inflates more only when the list outgrows them and hides the
 * rest, so rows are never removed.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.DataType;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrackingSamplesView extends LinearLayout {

    private List<MeasurementInfo> mMeasurements = new ArrayList<>();

    /**
     * Holds display-ready text; the Sample constructor formats the raw value through the
     * measurement's DataType and takes its unit from it.
     */
    public static class MeasurementInfo {

        private final String mValue;
        private final String mUnit;

        public MeasurementInfo(String value) {
            this(value, null);
        }

        public MeasurementInfo(String value, String unit) {
            mValue = value;
            mUnit = unit;
        }

        /**
         * Both getMeasurement and getDataType must return non-null for this id, since both results
         * are dereferenced.
         */
        public MeasurementInfo(Sample sample, String measurementId) {
            String rawValue = sample.getMeasurement(measurementId).getValue();
            DataType dataType = sample.getDataType(measurementId);
            mValue = dataType.getFormattedValue(rawValue);
            mUnit = dataType.getUnit();
        }
    }

    public TrackingSamplesView(Context context) {
        super(context);
        init();
    }

    public TrackingSamplesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TrackingSamplesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(21)
    public TrackingSamplesView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * A null array makes Collections.addAll throw NullPointerException; null elements are kept and
     * become hidden rows.
     */
    public void addMeasurements(MeasurementInfo... measurements) {
        Collections.addAll(mMeasurements, measurements);
        rebindMeasurements();
    }

    public void setMeasurements(MeasurementInfo... measurements) {
        mMeasurements.clear();
        Collections.addAll(mMeasurements, measurements);
        rebindMeasurements();
    }

    public void clearMeasurements() {
        mMeasurements.clear();
        rebindMeasurements();
    }

    private void addNewChild() {
        // Inflated without a parent, so addView gives it the vertical LinearLayout defaults; it
        // starts hidden until bound.
        View childLayout = inflate(getContext(), R.layout.view_tracking_sample_measurement, null);
        childLayout.setVisibility(View.GONE);
        addView(childLayout);
    }

    private void rebindMeasurements() {
        final int measurementCount = mMeasurements == null ? 0 : mMeasurements.size();

        // Prepare children
        for (int i = 0; i < measurementCount; ++i) {
            // Grows the children one at a time until index i exists.
            while (i >= getChildCount()) {
                this.addNewChild();
            }

            // Configure child view
            View childView = getChildAt(i);
            MeasurementInfo data = mMeasurements.get(i);
            // A null entry hides its row but keeps its index, so later measurements stay in their
            // positions.
            if (data == null) {
                childView.setVisibility(GONE);
            } else {
                childView.setVisibility(VISIBLE);
                ViewUtils.setTextByIdOrHide(childView, R.id.module_tracking_sample_measurement_value, data.mValue, true);
                ViewUtils.setTextByIdOrHide(childView, R.id.module_tracking_sample_measurement_unit, data.mUnit, true);
            }
        }

        // Hide extra views
        for (int i = measurementCount; i < getChildCount(); ++i) {
            getChildAt(i).setVisibility(GONE);
        }

        requestLayout();
        invalidate();
    }
}
