/*
 * Draws a grey dashed horizontal line, one dp thick, across the full measured width of the view.
 * init sets up the paint and dash pattern, onMeasure fixes the height to the stroke size and
 * rebuilds the path, and onDraw strokes that path.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.evvinex.caredroid.careapp.R;

public class DottedLineView extends View {

    private final Paint mPaint = new Paint();
    private final Path mPath = new Path();

    private float mSize;
    private static int DASH_COLOR;

    public DottedLineView(final Context context) {
        super(context);
        init();
    }

    public DottedLineView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DottedLineView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(21)
    public DottedLineView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Static and cached from the first instance's resources; 0 means it has not been loaded
        // yet.
        if (DASH_COLOR == 0) {
            DASH_COLOR = getResources().getColor(R.color.grey_500);
        }

        final float dashWidth;
        final float dashGap;

        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Converts dp to pixels. At density 2.0 the stroke is 2 px, each dash 12 px and each gap 8
        // px.
        mSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, displayMetrics);
        dashWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, displayMetrics);
        dashGap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, displayMetrics);

        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setColor(DASH_COLOR);
        // The intervals alternate on and off lengths. A phase of half the gap (4 px at density
        // 2.0) shifts where the pattern starts.
        mPaint.setPathEffect(new DashPathEffect(new float[]{ dashWidth, dashGap }, dashGap / 2));
        mPaint.setStrokeWidth(mSize);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The width follows the parent's spec, but the height ignores heightMeasureSpec and is
        // always mSize truncated to whole pixels; at density 1.5 it is 1 px.
        setMeasuredDimension(
                getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(1, MeasureSpec.makeMeasureSpec((int) mSize, MeasureSpec.EXACTLY)));
        mPath.reset();
        // The path is rebuilt on each measure so it spans the new width, at half the stroke size
        // so it sits in the middle of the view's height.
        mPath.moveTo(0, mSize / 2);
        mPath.lineTo(getMeasuredWidth(), mSize / 2);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(mPath, mPaint);
    }
}
