/*
 * Draws the card-scanning viewfinder: in card mode a white border around the inherited mFrame, and
 * in barcode mode a child view of corner marks instead. setBarcodeMode switches between the two
 * under the inherited sLock and refreshes the view. moveCoachMarksView places the marks over a
 * given rectangle, and startCoachMarksBlinkAnimation starts their blinking again.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.ViewFinderView;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

public final class CardScanFinderView extends ViewFinderView {

    // =============================================================================================
    // ATTRIBUTES
    // =============================================================================================

    // ---------------------------------------
    // Paint
    // ---------------------------------------

    private Paint mBorderPaint;

    // ---------------------------------------
    // State and coach marks
    // ---------------------------------------

    private boolean mBarcodeMode;

    /**
     * This child draws the barcode-mode corner marks; it is created in init and is visible only
     * while mBarcodeMode is true.
     */
    private CoachMarksView mCoachMarksView;

    // =============================================================================================
    // CREATION
    // =============================================================================================

    public CardScanFinderView(Context context) {
        this(context, null);
    }

    public CardScanFinderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardScanFinderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // =============================================================================================
    // VIEW
    // =============================================================================================

    @Override
    protected final void init(Context context) {

        // Create border paint
        mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // This paint gives a 6-pixel white outline, not filled, which onDraw uses for the card
        // frame.
        mBorderPaint.setStrokeWidth(6);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);

        // Coach marks
        mCoachMarksView = new CoachMarksView(context);
        // The marks start out filling the whole finder, and moveCoachMarksView later replaces
        // these params with the target rectangle's size.
        mCoachMarksView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mCoachMarksView.setVisibility(GONE);
        addView(mCoachMarksView);

        // The coach marks child and the border paint are ready before the base init runs.
        super.init(context);
    }

    @Override
    public final void setHost(BaseScanCameraHost host) {
        super.setHost(host);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The border is drawn after super.onDraw, so it sits on top of what the base class paints,
        // and it is skipped in barcode mode, where the coach marks take its place.
        if (!mBarcodeMode) {
            // Draw frame
            canvas.drawRect(mFrame.left, mFrame.top, mFrame.right, mFrame.bottom, mBorderPaint);
        }
    }

    public final void setBarcodeMode(boolean barcodeMode) {

        // Holding the lock makes the mode flag, mDrawFrameAround and the marks' visibility change
        // together with respect to other code that locks sLock.
        synchronized (sLock) {

            // Update internal state
            mBarcodeMode = barcodeMode;
            // mDrawFrameAround is always set to the opposite of mBarcodeMode.
            mDrawFrameAround = !mBarcodeMode;

            // Show coach marks only in barcode mode
            mCoachMarksView.setVisibility((mBarcodeMode) ? VISIBLE : GONE);

            // Invalidate view
            refreshState();
        }
    }

    public final void moveCoachMarksView(RectF rect) {
        mCoachMarksView.setX(rect.left);
        mCoachMarksView.setY(rect.top);
        // Position comes from setX and setY, and size comes from new params truncated to int: a
        // RectF from (10.5, 20) to (310.9, 220) gives a 300 by 200 view at (10.5, 20).
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) rect.width(), (int) rect.height());
        mCoachMarksView.setLayoutParams(params);
    }

    public final void startCoachMarksBlinkAnimation() {
        // Any running animation is cleared before the new blink animation starts, so each call
        // begins it afresh.
        mCoachMarksView.clearAnimation();
        mCoachMarksView.startAnimation(ViewUtils.createBlinkAnimation(10));
    }

    private static class CoachMarksView extends FrameLayout {

        private Paint paint;

        private Rect bounds = new Rect();

        public CoachMarksView(Context context) {
            super(context);

            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // With a 40-pixel stroke the corner lines are thick bars, and drawPoint with this
            // paint fills a 40-pixel square on each corner, covering the gap where two butt-capped
            // lines meet.
            paint.setStrokeWidth(40);
            paint.setColor(ContextCompat.getColor(context, R.color.rhubarb));
            paint.setStyle(Paint.Style.FILL);

            LayoutTransition transition = new LayoutTransition();
            // LayoutTransition leaves CHANGING off by default, so it is switched on here.
            transition.enableTransitionType(LayoutTransition.CHANGING);
            setLayoutTransition(transition);

            // A ViewGroup skips onDraw by default, and this line enables the corner drawing below.
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {

            bounds.set(getLeft(), getTop(), canvas.getWidth(), canvas.getHeight());
            // Each arm is one eighth of the larger canvas side: an 800 by 480 canvas gives
            // max(100, 60) = 100, so each corner gets two 100-long lines along its edges.
            float offset = Math.max(canvas.getWidth() / 8f, canvas.getHeight() / 8f);

            // Top Left
            canvas.drawLine(bounds.left, bounds.top, bounds.left + offset, bounds.top, paint);
            canvas.drawLine(bounds.left, bounds.top, bounds.left, bounds.top + offset, paint);
            canvas.drawPoint(bounds.left, bounds.top, paint);

            // Bottom Left
            canvas.drawLine(bounds.left, bounds.bottom - offset, bounds.left, bounds.bottom, paint);
            canvas.drawLine(bounds.left, bounds.bottom, bounds.left + offset, bounds.bottom, paint);
            canvas.drawPoint(bounds.left, bounds.bottom, paint);

            // Top Right
            canvas.drawLine(bounds.right - offset, bounds.top, bounds.right, bounds.top, paint);
            canvas.drawLine(bounds.right, bounds.top, bounds.right, bounds.top + offset, paint);
            canvas.drawPoint(bounds.right, bounds.top, paint);

            // Bottom Right
            canvas.drawLine(bounds.right, bounds.bottom - offset, bounds.right, bounds.bottom, paint);
            canvas.drawLine(bounds.right - offset, bounds.bottom, bounds.right, bounds.bottom, paint);
            canvas.drawPoint(bounds.right, bounds.bottom, paint);
        }
    }
}
