/*
 * Draws a ring of two progress arcs behind the text of a TextView. The setters clamp values to
 * 0..1 and invalidate the view. onDraw fits a square inset by the stroke width and paints the
 * background circle, then the first arc from the top, then the second arc starting where the first
 * ends, then an optional dot. animate drives only the first progress through setProgress and
 * cancels any earlier animation; detaching from the window also cancels it.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text centred in a progress ring: the first progress (doses taken) is drawn from the top
 * clockwise, the second one (doses missed) right after it, the rest of the ring in the background
 * colour. The thumb is a dot at the top of the ring (an as-directed dose was taken). Progress values
 * are fractions from 0 to 1.
 */
public class TextProgressView extends TextView {

    /**
     * Stroke width in dp, turned into pixels once in the constructor. It also sizes the thumb dot
     * at 1.5 strokes.
     */
    private static final float STROKE_DP = 3f;

    /**
     * A single paint is shared by every shape. Its style and colour are set again before each
     * shape, so the order of steps in onDraw matters.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();

    private float mProgress;
    private float mProgress2;
    private int mProgressColor = 0xFF7B1FA2;
    private int mProgress2Color = 0xFFE53935;
    private int mProgressBackgroundColor = 0xFFE0E0E0;
    private boolean mThumbEnabled;
    private ValueAnimator mAnimator;

    public TextProgressView(Context context) {
        this(context, null);
    }

    public TextProgressView(Context context, AttributeSet attrs) {
        // Uses the default TextView style, so the text looks like that of a plain TextView.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public TextProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(STROKE_DP * context.getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
    }

    public float getProgress() {
        return mProgress;
    }

    public float getProgress2() {
        return mProgress2;
    }

    public void setProgress(float progress) {
        // Leaves the second progress as it is; the animation relies on this on every frame.
        setProgress(progress, mProgress2);
    }

    public void setProgress(float progress, float progress2) {
        mProgress = clamp(progress);
        mProgress2 = clamp(progress2);
        invalidate();
    }

    public int getProgressColor() {
        return mProgressColor;
    }

    public void setProgressColor(int color) {
        mProgressColor = color;
        invalidate();
    }

    public int getProgress2Color() {
        return mProgress2Color;
    }

    public void setProgress2Color(int color) {
        mProgress2Color = color;
        invalidate();
    }

    public int getProgressBackgroundColor() {
        return mProgressBackgroundColor;
    }

    public void setProgressBackgroundColor(int color) {
        mProgressBackgroundColor = color;
        invalidate();
    }

    public boolean isThumbEnabled() {
        return mThumbEnabled;
    }

    public void setThumbEnabled(boolean thumbEnabled) {
        mThumbEnabled = thumbEnabled;
        invalidate();
    }

    /**
     * Animates the first progress from its current value to {@code to}; the update listener is
     * called on each frame after the progress is set.
     */
    public void animate(Animator.AnimatorListener listener, ValueAnimator.AnimatorUpdateListener updateListener, float to, long duration) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Starts from the current first progress, so a new animation continues from where a
        // cancelled one stopped. For example, cancelled at 0.4 and run again to 0.9, it animates
        // from 0.4 to 0.9.
        mAnimator = ValueAnimator.ofFloat(mProgress, clamp(to));
        mAnimator.setDuration(duration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setProgress((Float) animation.getAnimatedValue());
            }
        });
        if (updateListener != null) {
            mAnimator.addUpdateListener(updateListener);
        }
        if (listener != null) {
            mAnimator.addListener(listener);
        }
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops progress updates once the view is no longer attached.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final float stroke = mPaint.getStrokeWidth();
        // The diameter is the shorter side minus one stroke, so the stroke, which is centred on
        // the path, stays inside the view. For example, 100x80 px with a 6 px stroke gives a 74 px
        // circle at left 13, top 3.
        final float size = Math.min(getWidth(), getHeight()) - stroke;
        final float left = (getWidth() - size) / 2f;
        final float top = (getHeight() - size) / 2f;
        mBounds.set(left, top, left + size, top + size);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mProgressBackgroundColor);
        canvas.drawArc(mBounds, 0, 360, false, mPaint);
        mPaint.setColor(mProgressColor);
        // -90 degrees is twelve o'clock and the sweep grows with the progress: 0.25 sweeps 90
        // degrees, to three o'clock.
        canvas.drawArc(mBounds, -90, 360 * mProgress, false, mPaint);
        mPaint.setColor(mProgress2Color);
        // The second arc is cut to the space that is left, so the two arcs never pass a full
        // circle. For example, 0.7 and 0.5 draw 252 and 108 degrees.
        canvas.drawArc(mBounds, -90 + 360 * mProgress, 360 * Math.min(mProgress2, 1f - mProgress), false, mPaint);

        if (mThumbEnabled) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mProgressColor);
            // The dot sits on the ring at the top, with a radius of 1.5 strokes and the first
            // progress colour.
            canvas.drawCircle(mBounds.centerX(), mBounds.top, stroke * 1.5f, mPaint);
        }
        // The text is drawn last, on top of the ring.
        super.onDraw(canvas);
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }
}
