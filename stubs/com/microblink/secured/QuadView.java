// Stand-in for the Microblink scanning SDK (not served by any registry): the scanning frame over the camera view, inset by its margins (fractions of the view), or
// around what was detected.
package com.microblink.secured;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

import com.microblink.geometry.Quadrilateral;
import com.microblink.geometry.quadDrawers.CardQuadDrawer;
import com.microblink.view.OnSizeChangedListener;

public class QuadView extends View {
    private final CardQuadDrawer mQuadDrawer;
    private final RectF mFrame = new RectF();
    private double mHorizontalMargin;
    private double mVerticalMargin;
    private boolean mMovable;
    private Quadrilateral mDetectedQuad;
    private OnSizeChangedListener mOnSizeChangedListener;

    public QuadView(Context context, CardQuadDrawer quadDrawer, double horizontalMargin, double verticalMargin,
            int hostScreenOrientation) {
        super(context);
        mQuadDrawer = quadDrawer;
        mHorizontalMargin = horizontalMargin;
        mVerticalMargin = verticalMargin;
    }

    public CardQuadDrawer getQuadDrawer() {
        return mQuadDrawer;
    }

    public void setMovable(boolean movable) {
        mMovable = movable;
    }

    public void setMargins(double horizontalMargin, double verticalMargin) {
        mHorizontalMargin = horizontalMargin;
        mVerticalMargin = verticalMargin;
        invalidate();
    }

    /** Frames what was detected (null: back to the default frame). */
    public void setDetectedQuad(Quadrilateral quad) {
        mDetectedQuad = mMovable ? quad : null;
        postInvalidate();
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        mOnSizeChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mOnSizeChangedListener != null) {
            mOnSizeChangedListener.onSizeChanged(w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDetectedQuad != null) {
            mFrame.set(mDetectedQuad.getUpperLeft().getX(), mDetectedQuad.getUpperLeft().getY(),
                    mDetectedQuad.getLowerRight().getX(), mDetectedQuad.getLowerRight().getY());
        } else {
            float dx = (float) (getWidth() * mHorizontalMargin / 2);
            float dy = (float) (getHeight() * mVerticalMargin / 2);
            mFrame.set(dx, dy, getWidth() - dx, getHeight() - dy);
        }
        mQuadDrawer.draw(canvas, mFrame);
    }
}
