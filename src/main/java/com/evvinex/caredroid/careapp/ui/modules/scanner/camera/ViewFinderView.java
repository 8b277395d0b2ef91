package com.evvinex.caredroid.careapp.ui.modules.scanner.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Drawn over the camera preview: the frame the scan looks into ({@link #mFrame}, the host's preview
 * frame in view coordinates), with the area around it darkened when {@link #mDrawFrameAround} is set.
 * Subclasses draw their own marks on top.
 */
public abstract class ViewFinderView extends FrameLayout {
    /** Guards the state the scanning threads and the drawing share. */
    protected static final Object sLock = new Object();

    protected final Rect mFrame = new Rect();
    protected boolean mDrawFrameAround = true;
    protected BaseScanCameraHost mCameraHost;
    private Paint mMaskPaint;
    private Paint mFpsPaint;
    private boolean mInitFinished;
    private boolean mDisplayFps;
    private long mLastDrawMillis;

    public ViewFinderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // FrameLayout skips onDraw by default; without this the mask and fps text would never be
        // drawn.
        setWillNotDraw(false);
        init(context);
    }

    /** Sets up the paints; subclasses add theirs first. */
    protected void init(Context context) {
        mMaskPaint = new Paint();
        mMaskPaint.setColor(Color.argb(0x60, 0, 0, 0));
        mFpsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFpsPaint.setColor(Color.YELLOW);
        mFpsPaint.setTextSize(14f * context.getResources().getDisplayMetrics().density);
    }

    /** Shows how many times a second the finder is redrawn (a debug aid). */
    public void setDisplayFps(boolean displayFps) {
        mDisplayFps = displayFps;
        invalidate();
    }

    public void setHost(BaseScanCameraHost host) {
        mCameraHost = host;
        // A new host needs its own finishInit, so the next draw redoes it.
        mInitFinished = false;
        invalidate();
    }

    /** Called once the host knows its preview frame, before the first drawing of it. */
    public void finishInit(BaseScanCameraHost cameraHost) {
        // The screen's frame, where the user aims (the preview fills the screen); the UI rect is the camera's.
        Rect frame = cameraHost.getPreviewFrameRect();
        if (frame != null) {
            mFrame.set(frame);
        }
    }

    /** Asks for a redraw from any thread. */
    protected void refreshState() {
        // Unlike invalidate, postInvalidate may be called off the UI thread, e.g. from the
        // scanning threads.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // finishInit runs once, on the first draw after the host's UI rect is non-empty. Until
        // then mFrame stays empty and no mask is drawn.
        if (!mInitFinished && mCameraHost != null && mCameraHost.getPreviewFrameUiRect() != null
                && !mCameraHost.getPreviewFrameUiRect().isEmpty()) {
            mInitFinished = true;
            finishInit(mCameraHost);
        }
        if (mDrawFrameAround && !mFrame.isEmpty()) {
            int width = getWidth();
            int height = getHeight();
            // The bands above and below span the full width and the side strips cover only the
            // frame's height, so no area is darkened twice.
            canvas.drawRect(0, 0, width, mFrame.top, mMaskPaint);
            canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mMaskPaint);
            canvas.drawRect(mFrame.right, mFrame.top, width, mFrame.bottom, mMaskPaint);
            canvas.drawRect(0, mFrame.bottom, width, height, mMaskPaint);
        }
        if (mDisplayFps) {
            long now = System.currentTimeMillis();
            // The rate comes from the gap between two draws: 40 ms gives 1000 / 40 = 25 fps. A gap
            // of 0 ms is skipped to avoid dividing by zero.
            long elapsed = now - mLastDrawMillis;
            mLastDrawMillis = now;
            if (elapsed > 0) {
                canvas.drawText((1000 / elapsed) + " fps", 16, mFpsPaint.getTextSize() + 16, mFpsPaint);
            }
        }
    }
}
