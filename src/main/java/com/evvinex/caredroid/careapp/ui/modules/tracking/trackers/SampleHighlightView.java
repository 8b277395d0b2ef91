/*
 * Chart marker that appears over a highlighted sample, tinted with the graph colour of that
 * sample's data set and centred on the touched point.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public class SampleHighlightView extends MarkerView {

    public SampleHighlightView(Context context) {
        super(context, R.layout.view_tracking_sample_highlight);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The colour comes from TrackingRegistry by data set index, so the marker matches the line
        // it highlights.
        int color = TrackingRegistry.getInstance().getGraphColor(highlight.getDataSetIndex());
        View childAt = getChildAt(0);
        // SRC_ATOP keeps the background's shape and transparency and replaces only its colour; the
        // layout's first child must have a background, or this throws NullPointerException.
        childAt.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public int getXOffset(float xpos) {
        // For a marker 40 pixels wide this returns -20, shifting it left by half its width so it
        // is centred horizontally on the point.
        return -(getWidth() / 2);
    }

    @Override
    public int getYOffset(float ypos) {
        // Shifts the marker up by half its height so its centre sits on the point.
        return -(getHeight() / 2);
    }
}
