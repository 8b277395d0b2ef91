/*
 * Lists blood-pressure samples and charts them, with an extra combined "bloodPressure" choice that
 * plots systolic and diastolic together. setupMeasurementSpinner builds mDataTypes with the
 * combined key first, followed by each tracker data type other than the pair, and selects that
 * key. isCombined compares mMeasurementType with the key, and getMeasurementValues,
 * onSamplesChanged and onListItemClicked change behaviour on the result. bindView renders each
 * list row as one combined pressure value plus an optional pulse rate.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.bloodPressure;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerViewerFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.SampleView;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.DataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;
import com.evvinex.caredroid.careapp.ui.view.TrackingSamplesView;
import com.github.mikephil.charting.components.YAxis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BloodPressureViewerFragment extends BaseTrackerViewerFragment implements SampleTypes.BloodPressure {

    // ================================================================================================================
    // STATIC
    // ================================================================================================================

    // INTERNAL

    private static final String BLOOD_PRESSURE = "bloodPressure";

    /**
     * These two types collapse into the single combined spinner entry and are charted together in
     * that mode.
     */
    private static final String[] BLOOD_PRESSURE_TYPES = {"systolic", "diastolic"};

    private static final List<String> BLOOD_PRESSURE_TYPES_LIST = Arrays.asList(BLOOD_PRESSURE_TYPES);

    // INSTANCES

    public static BloodPressureViewerFragment newInstance(Uri uri) {
        return setupInstance(new BloodPressureViewerFragment(), uri);
    }

    // ================================================================================================================
    // SUPERCLASS EXTENSION
    // ================================================================================================================

    @Override
    public void bindView(Context context, View view, Sample item) {
        final SampleView sampleView = new SampleView(view);
        final Measurement sysM = item.getMeasurement("systolic");
        final Measurement diaM = item.getMeasurement("diastolic");
        final Measurement pulseM = item.getMeasurement("pulseRate");

        String value = BloodPressureViewFragment.combineMeasurement(getResources(), sysM, diaM);
        // The systolic unit labels the whole pair.
        String unit = item.getDataType("systolic").getUnit();

        sampleView.setTime(item.getMillis());
        // One pressure row is added if either half exists, and the missing half shows the
        // placeholder.
        if (sysM != null || diaM != null) {
            sampleView.addMeasurements(new TrackingSamplesView.MeasurementInfo(value, unit));
        }
        if (pulseM != null) {
            sampleView.addMeasurements(new TrackingSamplesView.MeasurementInfo(item, "pulseRate"));
        }
    }

    @Override
    protected void setupMeasurementSpinner() {
        final List<DataType> dataTypes = mTracker.getDataTypes();
        // The size assumes that systolic and diastolic are both tracker types merging into one
        // slot. For example, systolic, diastolic and pulseRate give two names: the tracker name
        // and the pulse-rate name.
        String[] displayNames = new String[dataTypes.size() - 1];

        mDataTypes = new ArrayList<String>();

        mDataTypes.add(BLOOD_PRESSURE);
        displayNames[0] = getString(getTracker().getNameResId());

        String currentType;
        DataType currentDataType;
        // i starts at 1 because slot 0 already holds the combined entry, while j walks every data
        // type.
        for (int i = 1, j = 0; j < dataTypes.size(); j++) {
            currentDataType = dataTypes.get(j);
            currentType = currentDataType.getType();
            if (!BLOOD_PRESSURE_TYPES_LIST.contains(currentType)) {
                mDataTypes.add(currentType);
                displayNames[i++] = currentDataType.getName();
            }
        }

        // A length of 1 means the combined entry is the only choice, so the spinner is hidden.
        // mMeasurementType is still set below.
        if (displayNames.length <= 1) {
            // We don't need to setup the spinner to avoid displaying it
            mSpinner.setVisibility(View.GONE);
        } else {
            mSpinner.setAdapter(mSpinner.createArrayAdapter(displayNames));
            mSpinner.setOnItemSelectedListener(this);
            mSpinner.setSelection(0, true);
        }

        // The default is the combined key, so the chart opens in combined mode whether or not the
        // spinner is shown.
        mMeasurementType = mDataTypes.get(0);
    }

    @Override
    public void onSamplesChanged() {
        super.onSamplesChanged();
        // The legend is turned on in combined mode, where two series share the chart, so they can
        // be told apart.
        if (isCombined() && mChart.getLegend() != null) {
            mChart.getLegend().setEnabled(true);
        }
    }

    @Override
    protected GraphInfo getMeasurementValues(String... unused) {
        // Combined mode ignores the requested types and asks the base class for systolic and
        // diastolic instead.
        return isCombined() ? super.getMeasurementValues(BLOOD_PRESSURE_TYPES) : super.getMeasurementValues(unused);
    }

    @Override
    public String getFormattedValue(float value, YAxis yAxis) {
        String dataY = super.getFormattedValue(value, yAxis);
        // When the base class yields empty text, the systolic data type formats the axis value.
        return TextUtils.isEmpty(dataY) ? getTracker().getDataType("systolic").getFormattedValue(value) : dataY;
    }

    @Override
    protected boolean onListItemClicked(int position) {
        if (isCombined()) {
            // The base handler works on the single mMeasurementType, so each pressure type is
            // tried in turn and the first one that handles the click wins. The finally block
            // restores the combined key on both return and exception.
            String oldMeasurementType = mMeasurementType;
            try {
                for (String measurementType : BLOOD_PRESSURE_TYPES_LIST) {
                    mMeasurementType = measurementType;
                    if (super.onListItemClicked(position)) {
                        return true;
                    }
                }
            } finally {
                mMeasurementType = oldMeasurementType;
            }
        } else {
            return super.onListItemClicked(position);
        }
        // Reached only in combined mode, when neither systolic nor diastolic handles the click.
        return false;
    }

    // ================================================================================================================
    // PRIVATE
    // ================================================================================================================

    private boolean isCombined() {
        return BLOOD_PRESSURE.equals(mMeasurementType);
    }
}
