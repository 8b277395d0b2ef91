/*
 * Draws a progress ring and an optional marker dot over the avatar drawn by the superclass. Each
 * setter clamps its value, stores it and calls invalidate, and onDraw reads that state on the next
 * frame: a faint full track, then an arc running clockwise from the top for the progress share,
 * then the dot at the marker's share of the circle. The ring's alpha scales all three paints, and
 * a hidden ring or zero alpha skips the ring entirely.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.evvinex.caredroid.CareDroidTheme;

/**
 * Round avatar with a progress ring around it (0 to 100) and a marker dot on the ring; the ring
 * fades with its alpha (0 to 1).
 */
public class AvatarProgressCircleView extends AvatarCircleView {

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();
    /**
     * Ring thickness in pixels, 4 dp, fixed at construction; it is also the inset and the marker
     * dot's radius.
     */
    private final float mStrokeWidth;

    private float mProgress;
    private float mMarkerProgress;
    private boolean mMarkerEnabled;
    private boolean mProgressVisible = true;
    private float mProgressAlpha = 1f;

    public AvatarProgressCircleView(final Context context) {
        this(context, null);
    }

    public AvatarProgressCircleView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AvatarProgressCircleView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        mStrokeWidth = 4 * context.getResources().getDisplayMetrics().density;
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(mStrokeWidth);
        mTrackPaint.setColor(0x33FFFFFF);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(mStrokeWidth);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        // In the layout editor the theme singleton is not read, so the arc is plain white there.
        mProgressPaint.setColor(isInEditMode() ? 0xFFFFFFFF : CareDroidTheme.getInstance().getAccentColor());
        mMarkerPaint.setColor(0xFFFFFFFF);
    }

    public void setProgress(final float progress) {
        mProgress = Math.max(0f, Math.min(100f, progress));
        invalidate();
    }

    public float getProgress() {
        return mProgress;
    }

    public void setMarkerProgress(final float markerProgress) {
        mMarkerProgress = Math.max(0f, Math.min(100f, markerProgress));
        invalidate();
    }

    public void setMarkerEnabled(final boolean markerEnabled) {
        mMarkerEnabled = markerEnabled;
        invalidate();
    }

    public void setProgressVisible(final boolean visible) {
        mProgressVisible = visible;
        invalidate();
    }

    /**
     * @param alpha the opacity of the ring, 0 (hidden) to 1.
     */
    public void setProgressAlpha(final float alpha) {
        mProgressAlpha = Math.max(0f, Math.min(1f, alpha));
        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (!mProgressVisible || mProgressAlpha <= 0f) {
            return;
        }
        // A stroke is centred on its path, so insetting the oval by half the stroke keeps the ring
        // inside the view.
        final float inset = mStrokeWidth / 2f;
        mArcRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        final int alpha = Math.round(255 * mProgressAlpha);
        // setAlpha replaces the colour's alpha, so the track's base 0x33 is scaled from the
        // constant each frame rather than from its current alpha; ring alpha 0.5 gives 26 here and
        // 128 for the arc and dot.
        mTrackPaint.setAlpha(Math.round(0x33 * mProgressAlpha));
        mProgressPaint.setAlpha(alpha);
        mMarkerPaint.setAlpha(alpha);
        canvas.drawOval(mArcRect, mTrackPaint);
        // A progress of 25 sweeps 90 degrees from the top, ending at the right.
        canvas.drawArc(mArcRect, -90f, 360f * mProgress / 100f, false, mProgressPaint);
        if (mMarkerEnabled) {
            // A marker progress of 25 gives 0 radians, so the dot sits at centerX plus the radius,
            // level with the centre.
            final double angle = Math.toRadians(-90f + 360f * mMarkerProgress / 100f);
            final float radius = mArcRect.width() / 2f;
            canvas.drawCircle((float) (mArcRect.centerX() + radius * Math.cos(angle)),
                    (float) (mArcRect.centerY() + radius * Math.sin(angle)), mStrokeWidth, mMarkerPaint);
        }
    }
}
