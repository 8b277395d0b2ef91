// Stand-in for MPAndroidChart's LineChart (not served by any registry): a small chart view that
// keeps its data and draws each series as a line over a window of x indices, with its circles,
// fill, values, axis labels, legend and the marker of the highlighted value. A tap highlights the
// nearest value and tells the listener; a drag scrolls the window.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class LineChart extends Chart {
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGridBackgroundPaint = new Paint();

    private LineData mData;
    private float mVisibleXRange = Float.NaN;
    private float mLowestVisibleX;
    private float mPhaseX = 1f;
    private boolean mScaleEnabled = true;
    private boolean mScaleYEnabled = true;
    private boolean mDragEnabled = true;
    private boolean mPinchZoom;
    private boolean mDoubleTapToZoom = true;
    private float mDownX;
    private float mDownLowestVisibleX;
    private boolean mDragged;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
        mTextPaint.setTextSize(10f * context.getResources().getDisplayMetrics().density);
        mTextPaint.setColor(Color.BLACK);
    }

    public void setData(LineData data) {
        mData = data;
        mHighlight = null;
        clampWindow();
        invalidate();
    }

    public LineData getData() {
        return mData;
    }

    /** Removes the data. */
    public void clear() {
        mData = null;
        mHighlight = null;
        invalidate();
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setGridBackgroundColor(int color) {
        mGridBackgroundPaint.setColor(color);
    }

    /**
     * Only stored, as are the Y scale, pinch zoom and double tap flags below: this stub has no
     * zoom gestures at all, while the library uses these flags to allow zooming by touch.
     */
    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoom = enabled;
    }

    /** Shows at most maxXRange x indices at a time. */
    public void setVisibleXRange(float minXRange, float maxXRange) {
        mVisibleXRange = maxXRange;
        clampWindow();
    }

    /** Shows every x index again. */
    public void fitScreen() {
        mVisibleXRange = Float.NaN;
        mLowestVisibleX = 0;
    }

    /** Scrolls so that the window starts at the x index. */
    public void moveViewToX(float xIndex) {
        mLowestVisibleX = xIndex;
        clampWindow();
        invalidate();
    }

    /** Scrolls so that the window is centred on the x index. */
    public void centerViewTo(float xIndex, float yValue, YAxis.AxisDependency axis) {
        mLowestVisibleX = xIndex - visibleRange() / 2f;
        clampWindow();
        invalidate();
    }

    /** Highlights the value at the x index of the series, without telling the listener. */
    public void highlightValue(int xIndex, int dataSetIndex) {
        if (mData == null || dataSetIndex < 0 || dataSetIndex >= mData.getDataSets().size()) {
            highlightValues(null);
        } else {
            highlightValues(new Highlight[]{new Highlight(xIndex, dataSetIndex)});
        }
    }

    public float getLowestVisibleXIndex() {
        return mLowestVisibleX;
    }

    public float getVisibleXRange() {
        return visibleRange();
    }

    /** Draws the lines growing from left to right. */
    public void animateX(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhaseX = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private int xCount() {
        return mData == null ? 0 : Math.max(1, mData.getXValCount());
    }

    private float visibleRange() {
        int count = xCount();
        float range = Float.isNaN(mVisibleXRange) ? count : Math.min(mVisibleXRange, count);
        return Math.max(1f, range);
    }

    private void clampWindow() {
        float max = Math.max(0f, xCount() - visibleRange());
        mLowestVisibleX = Math.max(0f, Math.min(mLowestVisibleX, max));
    }

    private boolean drawsYLabels() {
        return mAxisLeft.isEnabled() && mAxisLeft.isDrawLabelsEnabled();
    }

    /** Leaves room for the widest y label. */
    private float left(float[] range) {
        float widest = 0;
        mTextPaint.setTypeface(mAxisLeft.getTypeface());
        for (int i = 0; drawsYLabels() && i < mAxisLeft.getLabelCount(); i++) {
            widest = Math.max(widest, mTextPaint.measureText(yLabel(range, i)) + 4);
        }
        return getPaddingLeft() + 8 + widest;
    }

    private float yValue(float[] range, int i) {
        return range[0] + (range[1] - range[0]) * i / (mAxisLeft.getLabelCount() - 1);
    }

    private String yLabel(float[] range, int i) {
        return mAxisLeft.getValueFormatter() != null
                ? mAxisLeft.getValueFormatter().getFormattedValue(yValue(range, i), mAxisLeft)
                : String.valueOf(yValue(range, i));
    }

    private float bottom() {
        float bottom = getHeight() - getPaddingBottom() - 8;
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            bottom -= mTextPaint.getTextSize() * 1.5f;
        }
        if (mLegend.isEnabled() && mData != null) {
            bottom -= mTextPaint.getTextSize() * 1.5f + mLegend.getYOffset();
        }
        return bottom;
    }

    private float[] yRange() {
        float min = mAxisLeft.getAxisMinValue();
        float max = mAxisLeft.getAxisMaxValue();
        if (Float.isNaN(min) || Float.isNaN(max)) {
            float dataMin = Float.MAX_VALUE;
            float dataMax = -Float.MAX_VALUE;
            for (ILineDataSet set : mData.getDataSets()) {
                for (Entry entry : ((LineDataSet) set).getValues()) {
                    dataMin = Math.min(dataMin, entry.getVal());
                    dataMax = Math.max(dataMax, entry.getVal());
                }
            }
            if (dataMin > dataMax) {
                dataMin = 0;
                dataMax = 1;
            }
            float space = (dataMax - dataMin) * 0.1f;
            if (space == 0) {
                space = Math.max(1f, Math.abs(dataMax) * 0.1f);
            }
            if (Float.isNaN(min)) min = dataMin - space;
            if (Float.isNaN(max)) max = dataMax + space;
        }
        return new float[]{min, max};
    }

    private float xPixel(float xIndex) {
        float width = mViewPortHandler.getContentRect().width();
        float step = width / Math.max(1f, visibleRange() - 1f);
        return mViewPortHandler.getContentRect().left + (xIndex - mLowestVisibleX) * step;
    }

    private float yPixel(float value, float[] range) {
        float top = mViewPortHandler.getContentRect().top;
        float height = mViewPortHandler.getContentRect().height();
        return top + height * (1f - (value - range[0]) / (range[1] - range[0]));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mInfoPaint);
            return;
        }
        float[] range = yRange();
        // The y labels are centred on their lines: the top one needs half a line above the content.
        float top = getPaddingTop() + 8 + (drawsYLabels() ? mTextPaint.getTextSize() / 2 : 0);
        mViewPortHandler.setContentRect(left(range), top, getWidth() - getPaddingRight() - 8, bottom());
        canvas.drawRect(mViewPortHandler.getContentRect(), mGridBackgroundPaint);
        drawAxes(canvas, range);
        canvas.save();
        canvas.clipRect(mViewPortHandler.getContentRect());
        List<ILineDataSet> sets = mData.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            drawDataSet(canvas, (LineDataSet) sets.get(i), i, range);
        }
        canvas.restore();
        drawLegend(canvas);
        drawMarker(canvas, range);
    }

    /**
     * Only the left axis and the x labels are drawn, so the right axis, the axis lines and the
     * vertical x grid lines never appear here, while the library draws each when enabled, with the
     * right axis enabled by default there.
     */
    private void drawAxes(Canvas canvas, float[] range) {
        mTextPaint.setColor(Color.DKGRAY);
        if (mAxisLeft.isEnabled()) {
            mTextPaint.setTypeface(mAxisLeft.getTypeface());
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            int count = mAxisLeft.getLabelCount();
            for (int i = 0; i < count; i++) {
                float y = yPixel(yValue(range, i), range);
                if (mAxisLeft.isDrawGridLinesEnabled()) {
                    mPaint.setColor(Color.LTGRAY);
                    mPaint.setStrokeWidth(1f);
                    canvas.drawLine(mViewPortHandler.getContentRect().left, y, mViewPortHandler.getContentRect().right, y, mPaint);
                }
                if (mAxisLeft.isDrawLabelsEnabled()) {
                    canvas.drawText(yLabel(range, i), mViewPortHandler.getContentRect().left - 4, y + mTextPaint.getTextSize() / 3, mTextPaint);
                }
            }
        }
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            mTextPaint.setTypeface(mXAxis.getTypeface());
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            List<String> labels = mData.getXVals();
            // The labels always go below the content whatever XAxis.getPosition() holds, while the
            // library draws them at the edge that position names.
            float y = mViewPortHandler.getContentRect().bottom + mTextPaint.getTextSize() * 1.2f;
            int first = (int) Math.floor(mLowestVisibleX);
            int last = (int) Math.min(labels.size() - 1, Math.ceil(mLowestVisibleX + visibleRange()));
            int every = Math.max(1, (int) (visibleRange() / 5));
            for (int i = first; i <= last; i += every) {
                float x = xPixel(i);
                if (mXAxis.isAvoidFirstLastClippingEnabled()) {
                    // Kept inside the view, as the library shifts the first and last labels.
                    float half = mTextPaint.measureText(labels.get(i)) / 2;
                    x = Math.max(getPaddingLeft() + half, Math.min(getWidth() - getPaddingRight() - half, x));
                }
                canvas.drawText(labels.get(i), x, y, mTextPaint);
            }
        }
    }

    private void drawDataSet(Canvas canvas, LineDataSet set, int index, float[] range) {
        List<Entry> values = set.getValues();
        if (values.isEmpty()) {
            return;
        }
        int count = Math.max(1, (int) Math.ceil(values.size() * mPhaseX));
        Path line = new Path();
        for (int i = 0; i < count; i++) {
            Entry entry = values.get(i);
            float x = xPixel(entry.getXIndex());
            float y = yPixel(entry.getVal(), range);
            if (i == 0) line.moveTo(x, y);
            else line.lineTo(x, y);
        }
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(line);
            float bottom = mViewPortHandler.getContentRect().bottom;
            fill.lineTo(xPixel(values.get(count - 1).getXIndex()), bottom);
            fill.lineTo(xPixel(values.get(0).getXIndex()), bottom);
            fill.close();
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getFillColor());
            mPaint.setAlpha(set.getFillAlpha());
            canvas.drawPath(fill, mPaint);
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(set.getColor());
        mPaint.setStrokeWidth(set.getLineWidth() * getResources().getDisplayMetrics().density);
        canvas.drawPath(line, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        ValueFormatter formatter = set.getValueFormatter();
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < count; i++) {
            Entry entry = values.get(i);
            float x = xPixel(entry.getXIndex());
            float y = yPixel(entry.getVal(), range);
            mPaint.setColor(set.getCircleColor(i));
            canvas.drawCircle(x, y, set.getCircleRadius(), mPaint);
            if (set.isDrawCircleHoleEnabled()) {
                mPaint.setColor(set.getCircleHoleColor());
                canvas.drawCircle(x, y, set.getCircleRadius() / 2f, mPaint);
            }
            if (set.isDrawValuesEnabled()) {
                String text = formatter != null
                        ? formatter.getFormattedValue(entry.getVal(), entry, index, mViewPortHandler)
                        : String.valueOf(entry.getVal());
                mTextPaint.setColor(set.getValueTextColor());
                canvas.drawText(text, x, y - set.getCircleRadius() * 2, mTextPaint);
            }
        }
    }

    private void drawLegend(Canvas canvas) {
        if (!mLegend.isEnabled()) {
            return;
        }
        mTextPaint.setTypeface(mLegend.getTypeface());
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setColor(Color.BLACK);
        float size = mTextPaint.getTextSize();
        float x = mViewPortHandler.getContentRect().left;
        float y = getHeight() - getPaddingBottom() - size / 2;
        for (ILineDataSet data : mData.getDataSets()) {
            LineDataSet set = (LineDataSet) data;
            mPaint.setColor(set.getColor());
            if (mLegend.getForm() == Legend.LegendForm.CIRCLE) {
                canvas.drawCircle(x + size / 2, y - size / 3, size / 2, mPaint);
            } else {
                canvas.drawRect(x, y - size, x + size, y, mPaint);
            }
            x += size * 1.5f;
            String label = set.getLabel() != null ? set.getLabel() : "";
            canvas.drawText(label, x, y, mTextPaint);
            x += mTextPaint.measureText(label) + size;
        }
    }

    /**
     * No highlight indicator lines are drawn, whatever isDrawHighlightIndicatorsEnabled returns,
     * unlike the library.
     */
    private void drawMarker(Canvas canvas, float[] range) {
        Entry entry = highlightedEntry();
        if (entry == null || mMarkerView == null) {
            return;
        }
        float x = xPixel(entry.getXIndex());
        float y = yPixel(entry.getVal(), range);
        mMarkerView.refreshContent(entry, mHighlight);
        mMarkerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mMarkerView.layout(0, 0, mMarkerView.getMeasuredWidth(), mMarkerView.getMeasuredHeight());
        canvas.save();
        canvas.translate(x + mMarkerView.getXOffset(x), y + mMarkerView.getYOffset(y));
        mMarkerView.draw(canvas);
        canvas.restore();
    }

    private Entry highlightedEntry() {
        if (mHighlight == null || mData == null || mHighlight.getDataSetIndex() >= mData.getDataSets().size()) {
            return null;
        }
        LineDataSet set = (LineDataSet) mData.getDataSets().get(mHighlight.getDataSetIndex());
        return set.getEntryForXIndex(mHighlight.getXIndex());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownLowestVisibleX = mLowestVisibleX;
                mDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragEnabled && Math.abs(event.getX() - mDownX) > 10) {
                    mDragged = true;
                    float step = mViewPortHandler.getContentRect().width() / Math.max(1f, visibleRange() - 1f);
                    mLowestVisibleX = mDownLowestVisibleX - (event.getX() - mDownX) / step;
                    clampWindow();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!mDragged) {
                    selectNearest(event.getX(), event.getY());
                }
                return true;
            default:
                return true;
        }
    }

    private void selectNearest(float touchX, float touchY) {
        float[] range = yRange();
        Entry best = null;
        int bestSet = -1;
        float bestDistance = Float.MAX_VALUE;
        List<ILineDataSet> sets = mData.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            for (Entry entry : ((LineDataSet) sets.get(i)).getValues()) {
                float dx = xPixel(entry.getXIndex()) - touchX;
                float dy = yPixel(entry.getVal(), range) - touchY;
                float distance = dx * dx + dy * dy;
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = entry;
                    bestSet = i;
                }
            }
        }
        if (best == null) {
            highlightValues(null);
            if (mSelectionListener != null) mSelectionListener.onNothingSelected();
        } else {
            Highlight highlight = new Highlight(best.getXIndex(), bestSet);
            highlightValues(new Highlight[]{highlight});
            if (mSelectionListener != null) mSelectionListener.onValueSelected(best, bestSet, highlight);
        }
    }
}
