// Stand-in for MPAndroidChart's Chart (not served by any registry): what every chart view holds,
// its texts, paints, touch settings, marker, highlight and selection listener.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public abstract class Chart extends View {
    /** The paint of the text shown when there is no data. */
    public static final int PAINT_INFO = 7;

    protected final Paint mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected String mNoDataText = "No chart data available.";
    protected String mDescription = "Description";
    protected boolean mTouchEnabled = true;
    protected MarkerView mMarkerView;
    protected Highlight mHighlight;
    protected OnChartValueSelectedListener mSelectionListener;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInfoPaint.setColor(Color.rgb(247, 189, 51));
        mInfoPaint.setTextAlign(Paint.Align.CENTER);
        mInfoPaint.setTextSize(12f * context.getResources().getDisplayMetrics().density);
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    /**
     * Kept but drawn by no stub chart; the library draws it in a corner.
     */
    public void setDescription(String description) {
        mDescription = description;
    }

    /** The paint of the given kind, or null. */
    public Paint getPaint(int which) {
        // The library also gives its description paint.
        return which == PAINT_INFO ? mInfoPaint : null;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setMarkerView(MarkerView markerView) {
        mMarkerView = markerView;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mSelectionListener = listener;
    }

    /** Sets the highlight (null clears it), without telling the listener. */
    public void highlightValues(Highlight[] highlights) {
        mHighlight = highlights != null && highlights.length > 0 ? highlights[0] : null;
        invalidate();
    }

    public Highlight getHighlight() {
        return mHighlight;
    }
}
