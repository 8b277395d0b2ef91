/*
 * Draws a row of equal bars, one per page, with a fixed gap between them, coloured by whether each
 * comes before, at or after the current page; touching or dragging over the strip reports the bar
 * under the finger to the listener. The page count and current page are set from outside and each
 * setter redraws. The view asks for a height of one bar plus its vertical padding.
 */
package com.evvinex.caredroid.pods.wizardpager.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The strip of a wizard's steps: one tab per page, the pages before and at the current one
 * highlighted. A tap on a tab selects its page.
 */
public class StepPagerStrip extends View {

    /**
     * Told of the page whose tab was tapped.
     */
    public interface OnPageSelectedListener {
        void onPageStripSelected(int position);
    }

    private static final int PREVIOUS_TAB_COLOR = 0xFF7E57C2;
    private static final int SELECTED_TAB_COLOR = 0xFF4527A0;
    private static final int NEXT_TAB_COLOR = 0x33000000;

    private final Paint mPreviousTabPaint = new Paint();
    private final Paint mSelectedTabPaint = new Paint();
    private final Paint mNextTabPaint = new Paint();
    private final RectF mTempRectF = new RectF();
    /**
     * Bar height 4 dp and gap 2 dp, turned into pixels from the display density.
     */
    private final float mTabHeight;
    private final float mTabSpacing;

    private int mPageCount;
    private int mCurrentPage;
    private OnPageSelectedListener mOnPageSelectedListener;

    public StepPagerStrip(final Context context) {
        this(context, null);
    }

    public StepPagerStrip(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepPagerStrip(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        final float density = context.getResources().getDisplayMetrics().density;
        mTabHeight = 4 * density;
        mTabSpacing = 2 * density;
        mPreviousTabPaint.setColor(PREVIOUS_TAB_COLOR);
        mSelectedTabPaint.setColor(SELECTED_TAB_COLOR);
        mNextTabPaint.setColor(NEXT_TAB_COLOR);
    }

    public void setOnPageSelectedListener(final OnPageSelectedListener onPageSelectedListener) {
        mOnPageSelectedListener = onPageSelectedListener;
    }

    public void setPageCount(final int count) {
        mPageCount = count;
        invalidate();
    }

    public int getPageCount() {
        return mPageCount;
    }

    public void setCurrentPage(final int currentPage) {
        mCurrentPage = currentPage;
        invalidate();
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    private float getTabWidth() {
        final float width = getWidth() - getPaddingLeft() - getPaddingRight();
        // The gaps are taken out before sharing the width: 300 px of content and 4 pages with 2 px
        // gaps give (300 - 3 * 2) / 4 = 73.5 px per bar; no pages gives 0 rather than a division
        // by zero.
        return mPageCount > 0 ? (width - (mPageCount - 1) * mTabSpacing) / mPageCount : 0;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (mPageCount == 0) {
            return;
        }
        final float tabWidth = getTabWidth();
        mTempRectF.top = getPaddingTop();
        mTempRectF.bottom = mTempRectF.top + mTabHeight;
        for (int i = 0; i < mPageCount; i++) {
            mTempRectF.left = getPaddingLeft() + i * (tabWidth + mTabSpacing);
            mTempRectF.right = mTempRectF.left + tabWidth;
            // A current page outside 0 to count - 1 leaves every bar in one of the two outer
            // colours.
            canvas.drawRect(mTempRectF, i < mCurrentPage ? mPreviousTabPaint
                    : (i > mCurrentPage ? mNextTabPaint : mSelectedTabPaint));
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The width follows the parent's spec; the height asks only for one bar plus the vertical
        // padding.
        setMeasuredDimension(
                View.resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                View.resolveSize((int) (mTabHeight + getPaddingTop() + getPaddingBottom()), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (mOnPageSelectedListener != null && isEnabled() && mPageCount > 0) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    // Each bar with the gap after it is one slot, so a touch in a gap counts as
                    // the bar to its left: x = 80 with 73.5 px bars and 2 px gaps gives 80 / 75.5,
                    // position 1.
                    final float tabWidth = getTabWidth() + mTabSpacing;
                    if (tabWidth > 0) {
                        final int position = (int) ((event.getX() - getPaddingLeft()) / tabWidth);
                        // The cast truncates toward zero, so a touch up to one slot left of the
                        // first bar still gives position 0; touches past the last slot are
                        // dropped.
                        if (position >= 0 && position < mPageCount) {
                            mOnPageSelectedListener.onPageStripSelected(position);
                        }
                    }
                    // Down and move are consumed even outside the bars, so the strip keeps
                    // receiving the gesture; other actions go to the normal View handling.
                    return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
