/*
 * Holds the views of one sample row and fills them: the constructor looks up the day, weekday,
 * time and measurement list views inside the given row and empties the list. setTime writes a
 * timestamp into the three date fields. The measurement methods pass their arguments straight to
 * the TrackingSamplesView.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.TrackingSamplesView;
import com.evvinex.caredroid.careapp.utils.DateUtils;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;

public class SampleView {

    private TextView mSampleDay;
    private TextView mSampleWeekday;
    private TextView mTimestamp;
    private TrackingSamplesView mSamples;

    /**
     * view must contain all four ids; ButterKnife.findById returns null for a missing one, and the
     * clearMeasurements call below would then throw.
     */
    public SampleView(View view) {
        mSampleDay = ButterKnife.findById(view, R.id.module_tracking_sample_date_day);
        mSampleWeekday = ButterKnife.findById(view, R.id.module_tracking_sample_date_weekday);
        mTimestamp = ButterKnife.findById(view, R.id.module_tracking_sample_time);
        mSamples = ButterKnife.findById(view, R.id.module_tracking_sample_measurements_list);

        clearMeasurements();
    }

    public void setTime(long millis) {
        // DateTime and LocalTime here use the default time zone, so the day and time shown follow
        // the device's zone.
        DateTime date = new DateTime(millis);

        // The day of month is shown as a bare number, for example 7.
        mSampleDay.setText(String.valueOf(date.getDayOfMonth()));
        mSampleWeekday.setText(DateUtils.formatWeekdayShortMillis(date.getMillis()));
        mTimestamp.setText(DateUtils.formatClockTime(new LocalTime(millis)));
    }

    /**
     * Varargs, so a call with no arguments passes an empty array.
     */
    public void addMeasurements(TrackingSamplesView.MeasurementInfo... infos) {
        mSamples.addMeasurements(infos);
    }

    public void setMeasurements(TrackingSamplesView.MeasurementInfo... infos) {
        mSamples.setMeasurements(infos);
    }

    private void clearMeasurements() {
        mSamples.clearMeasurements();
    }
}
