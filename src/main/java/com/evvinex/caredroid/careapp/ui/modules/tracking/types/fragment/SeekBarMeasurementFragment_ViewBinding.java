/*
 * Connects the seek-bar fragment's five view fields to the views with matching ids under the given
 * layout root, after the base binding has set its own fields, and clears them again on unbind so
 * the fragment stops referring to a released view tree.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class SeekBarMeasurementFragment_ViewBinding<T extends SeekBarMeasurementFragment> extends BaseMeasurementFragment_ViewBinding<T> {
    @UiThread
    public SeekBarMeasurementFragment_ViewBinding(T target, View source) {
        super(target, source);

        // Each lookup fails with an exception naming the field if the id is missing or the view is
        // of another type.
        target.mTypeLabel = Utils.findRequiredViewAsType(source, R.id.module_tracking_measurement_type, "field 'mTypeLabel'", TextView.class);
        target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.module_tracking_measurement_value, "field 'mSeekBar'", SeekBar.class);
        target.mStartView = Utils.findRequiredViewAsType(source, R.id.module_tracking_measurement_seekbar_thumb_start, "field 'mStartView'", TextView.class);
        target.mEndView = Utils.findRequiredViewAsType(source, R.id.module_tracking_measurement_seekbar_thumb_end, "field 'mEndView'", TextView.class);
        target.mThumbText = Utils.findRequiredViewAsType(source, R.id.module_tracking_measurement_seekbar_thumb_text, "field 'mThumbText'", TextView.class);
    }

    @Override
    public void unbind() {
        // Copied first so the fields below can still be nulled whatever super.unbind does to
        // this.target.
        final T target = this.target;

        super.unbind();

        target.mTypeLabel = null;
        target.mSeekBar = null;
        target.mStartView = null;
        target.mEndView = null;
        target.mThumbText = null;
    }
}
