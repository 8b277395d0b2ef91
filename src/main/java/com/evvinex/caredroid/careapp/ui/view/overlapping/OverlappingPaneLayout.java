/*
 * Places the header at the top padding and the pane below it at mPaneOffset, the pane's distance
 * from the top padding. An offset of 0 is closed, covering the header, and mSlideRange, the
 * header's measured height, is open. The offset changes in three ways: ViewDragHelper drags and
 * settles the pane, ValueAnimator hint animations set it directly, and moveTo either jumps or
 * settles. Each move of a laid-out pane goes through onPanePositionChanged, which reports the
 * slide fraction; the hint animations report no rest state. Until the first layout, open and close
 * requests only set mPendingOpen, which onLayout then applies.
 */
package com.evvinex.caredroid.careapp.ui.view.overlapping;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evvinex.caredroid.careapp.ui.view.NonScrollableEventListener;

/**
 * Vertical layout of a header (first child) and a pane (second child) that overlaps it from below.
 * The pane is open when it sits under the whole header, closed when it covers it up to the top,
 * and it can rest at an intermediate pinned offset in between. The pane is dragged from the
 * capturable view, or from anywhere on it while its scrolling content shows its top.
 */
public class OverlappingPaneLayout extends ViewGroup implements NonScrollableEventListener {

    /**
     * Told as the pane slides and where it stops.
     */
    public interface PanelSlideCallbacks {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelOpened(View panel);

        void onPanelClosed(View panel);

        void onPanelIntermediate(View panel);

        /**
         * A fling closed the pane with this velocity left, for the content to go on scrolling.
         */
        void onPanelFlingReachesEdge(int velocity);

        /**
         * @return true while the pane's scrolling content shows its top.
         */
        boolean isScrollableChildUnscrolled();
    }

    /**
     * Used by the hint animations when the caller passes a duration of 0 or less.
     */
    private static final int DEFAULT_DURATION_MILLIS = 300;

    private final ViewDragHelper mDragHelper;
    private final Rect mTmpRect = new Rect();
    private PanelSlideCallbacks mPanelSlideCallbacks;
    private View mCapturableView;
    /**
     * The second child, refreshed on each layout. It is null until then, which makes moves wait
     * and hint animations do nothing.
     */
    private View mSlideableView;

    /** The pane's top when open: the header's height. */
    private int mSlideRange;
    /** Distance from the closed position of the intermediate rest position, 0 for none. */
    private int mIntermediateOffset;
    /** The pane's distance from its closed position. */
    private int mPaneOffset;
    /**
     * True until the first layout that has a pane, and again after each attach. While it is set,
     * moves are only recorded in mPendingOpen.
     */
    private boolean mFirstLayout = true;
    /**
     * Decides whether the first layout opens the pane. It also answers the open queries before the
     * header's height is known.
     */
    private boolean mPendingOpen = true;
    private boolean mLocked;
    private Animator mAnimator;

    public OverlappingPaneLayout(final Context context) {
        this(context, null);
    }

    public OverlappingPaneLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverlappingPaneLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        mDragHelper = ViewDragHelper.create(this, 0.5f, new DragHelperCallback());
    }

    public void setPanelSlideCallbacks(final PanelSlideCallbacks callbacks) {
        mPanelSlideCallbacks = callbacks;
    }

    /**
     * The view from which a drag always moves the pane.
     */
    public void setCapturableView(final View capturableView) {
        mCapturableView = capturableView;
    }

    /**
     * @param locked true to keep the pane where it is: drags no longer move it.
     */
    public void setLocked(final boolean locked) {
        mLocked = locked;
        if (locked) {
            mDragHelper.cancel();
        }
    }

    /**
     * @param pinnedOffset the intermediate rest position, in pixels from the closed position.
     */
    public void setIntermediatePinnedOffset(final int pinnedOffset) {
        // Negative values become 0, which turns the intermediate rest position off.
        mIntermediateOffset = Math.max(0, pinnedOffset);
    }

    /**
     * @return 1 open, 0 closed.
     */
    public float getSlideOffset() {
        // Before the header's height is known, the pending flag gives 1 or 0. Otherwise, for
        // example, offset 100 with range 400 gives 0.25.
        return mSlideRange == 0 ? (mPendingOpen ? 1f : 0f) : (float) mPaneOffset / mSlideRange;
    }

    /**
     * @return where the pane is between the intermediate position (0) and open (1); negative below
     * the intermediate position.
     */
    public float getIntermediateSlideOffset() {
        final int range = mSlideRange - mIntermediateOffset;
        // Example: range 400 and intermediate 100. Offset 250 gives 150 / 300 = 0.5, and offset 50
        // gives -50 / 300, about -0.17. With no room above the intermediate position the result is
        // 0.
        return range <= 0 ? 0f : (float) (mPaneOffset - mIntermediateOffset) / range;
    }

    /**
     * @return true unless the pane is closed.
     */
    public boolean isOpen() {
        return mSlideRange == 0 ? mPendingOpen : mPaneOffset > 0;
    }

    public boolean isFullyOpen() {
        return mSlideRange == 0 ? mPendingOpen : mPaneOffset >= mSlideRange;
    }

    public void openPane() {
        openPane(true);
    }

    public void openPane(final boolean animate) {
        moveTo(mSlideRange, animate, true);
    }

    public void closePane() {
        closePane(true);
    }

    public void closePane(final boolean animate) {
        moveTo(0, animate, false);
    }

    private void moveTo(final int offset, final boolean animate, final boolean open) {
        // Without a laid-out pane the request is stored, and the next layout places the pane and
        // reports its rest state.
        if (mSlideableView == null || mFirstLayout) {
            mPendingOpen = open;
            requestLayout();
            return;
        }
        // A running hint animation would keep overwriting the offset, so it is stopped first.
        cancelAnimator();
        // smoothSlideViewTo returns false when the pane is already at the target. In that case,
        // and when animate is false, the pane jumps and its rest state is reported at once; a
        // settle that does start reports through the drag callbacks when the helper turns idle.
        if (animate && mDragHelper.smoothSlideViewTo(mSlideableView, mSlideableView.getLeft(), getPaddingTop() + offset)) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            setPaneOffset(offset);
            dispatchRestState();
        }
    }

    /**
     * Moves the pane down by this distance and back, as a hint that it can be dragged.
     */
    public void bounce(final int distance, final boolean up, final long duration, final Animator.AnimatorListener listener) {
        final int start = mPaneOffset;
        // Example: range 400, start 380, distance 50 downward. The end is capped at 400, so the
        // pane moves 20 and comes back.
        final int end = Math.max(0, Math.min(mSlideRange, start + (up ? -distance : distance)));
        runAnimator(new int[]{start, end, start}, duration, listener);
    }

    /**
     * Opens the pane fully and brings it back, as a hint of what it hides.
     */
    public void expandAndCollapse(final boolean expandFirst, final long duration, final Animator.AnimatorListener listener) {
        final int start = mPaneOffset;
        final int other = expandFirst ? mSlideRange : 0;
        runAnimator(new int[]{start, other, start}, duration, listener);
    }

    private void runAnimator(final int[] offsets, final long duration, final Animator.AnimatorListener listener) {
        cancelAnimator();
        if (mSlideableView == null) {
            return;
        }
        // Each value goes through setPaneOffset, which clamps it and reports the step; no rest
        // state is sent when the animation ends.
        final ValueAnimator animator = ValueAnimator.ofInt(offsets);
        animator.setDuration(duration > 0 ? duration : DEFAULT_DURATION_MILLIS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                setPaneOffset((Integer) animation.getAnimatedValue());
            }
        });
        final AnimatorSet set = new AnimatorSet();
        set.play(animator);
        // Clears the field when the set finishes, so cancelAnimator then has nothing to stop.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                mAnimator = null;
            }
        });
        if (listener != null) {
            set.addListener(listener);
        }
        mAnimator = set;
        set.start();
    }

    private void cancelAnimator() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    private void setPaneOffset(final int offset) {
        if (mSlideableView == null) {
            return;
        }
        final int clamped = Math.max(0, Math.min(mSlideRange, offset));
        // offsetTopAndBottom moves the pane by a delta, so the difference from its current top is
        // passed; the pane lands at the top padding plus the clamped offset.
        mSlideableView.offsetTopAndBottom(getPaddingTop() + clamped - mSlideableView.getTop());
        onPanePositionChanged(clamped);
    }

    private void onPanePositionChanged(final int offset) {
        mPaneOffset = offset;
        if (mPanelSlideCallbacks != null) {
            mPanelSlideCallbacks.onPanelSlide(mSlideableView, getSlideOffset());
        }
        invalidate();
    }

    private void dispatchRestState() {
        if (mPanelSlideCallbacks == null || mSlideableView == null) {
            return;
        }
        // The pane counts as open at or beyond the range and closed at or below 0. Anywhere
        // between counts as intermediate, including positions other than the pinned offset.
        if (mPaneOffset >= mSlideRange) {
            mPanelSlideCallbacks.onPanelOpened(mSlideableView);
        } else if (mPaneOffset <= 0) {
            mPanelSlideCallbacks.onPanelClosed(mSlideableView);
        } else {
            mPanelSlideCallbacks.onPanelIntermediate(mSlideableView);
        }
    }

    @Override
    public void onDelegateEvent(final boolean canScrollUp, final float t) {
        // Below API 21 a list at its top hands its drags on: a pull past the middle of the screen
        // opens the pane.
        if (!canScrollUp && t > 0.5f && !isFullyOpen()) {
            // This path only opens the pane. A report while the pane is fully open, or with the
            // touch in the upper half of the screen, changes nothing.
            openPane();
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        final int childWidthSpec = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        final int available = height - getPaddingTop() - getPaddingBottom();
        if (getChildCount() > 0) {
            // The header keeps the height its layout params give (the adherence calendar's).
            getChildAt(0).measure(childWidthSpec, getChildMeasureSpec(MeasureSpec.makeMeasureSpec(available, MeasureSpec.AT_MOST), 0,
                    getChildAt(0).getLayoutParams().height));
        }
        if (getChildCount() > 1) {
            // The closed pane fills the layout.
            getChildAt(1).measure(childWidthSpec, MeasureSpec.makeMeasureSpec(available, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        final View header = getChildCount() > 0 ? getChildAt(0) : null;
        mSlideableView = getChildCount() > 1 ? getChildAt(1) : null;
        if (header != null) {
            header.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + header.getMeasuredWidth(),
                    getPaddingTop() + header.getMeasuredHeight());
            mSlideRange = header.getMeasuredHeight();
        }
        if (mSlideableView != null) {
            if (mFirstLayout) {
                // The first layout applies the pending request: open puts the pane under the whole
                // header.
                mPaneOffset = mPendingOpen ? mSlideRange : 0;
            }
            // A header that shrank pulls the pane up with it, so the offset stays within the
            // range.
            mPaneOffset = Math.min(mPaneOffset, mSlideRange);
            final int top = getPaddingTop() + mPaneOffset;
            mSlideableView.layout(getPaddingLeft(), top, getPaddingLeft() + mSlideableView.getMeasuredWidth(),
                    top + mSlideableView.getMeasuredHeight());
        }
        // The rest state is reported once per first layout; later layouts stay silent.
        if (mFirstLayout && mSlideableView != null) {
            mFirstLayout = false;
            dispatchRestState();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After reattaching, the next layout places the pane from mPendingOpen again.
        mFirstLayout = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelAnimator();
        super.onDetachedFromWindow();
    }

    @Override
    public void computeScroll() {
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private boolean isOnCapturableView(final MotionEvent ev) {
        if (mCapturableView == null || !mCapturableView.isShown()) {
            return false;
        }
        // The capturable view's bounds are converted to this layout's coordinates before the test,
        // and a view that is not shown never counts.
        mCapturableView.getDrawingRect(mTmpRect);
        offsetDescendantRectToMyCoords(mCapturableView, mTmpRect);
        return mTmpRect.contains((int) ev.getX(), (int) ev.getY());
    }

    /**
     * Records whether the current gesture began on the capturable view. It is set at each
     * ACTION_DOWN and kept until the next one.
     */
    private boolean mDownOnCapturable;

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        if (mLocked) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownOnCapturable = isOnCapturableView(ev);
        }
        // A gesture that starts elsewhere on the pane is left to the scrolling content until that
        // content shows its top. With no callbacks this check is skipped.
        if (!mDownOnCapturable && mPanelSlideCallbacks != null && !mPanelSlideCallbacks.isScrollableChildUnscrolled()) {
            mDragHelper.cancel();
            return false;
        }
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        if (mLocked) {
            return false;
        }
        mDragHelper.processTouchEvent(ev);
        // Returning true keeps the rest of the gesture coming to the helper.
        return true;
    }

    private class DragHelperCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(final View child, final int pointerId) {
            // Any touch on the pane can be grabbed; the interception rules above limit where a
            // drag can start.
            return child == mSlideableView;
        }

        @Override
        public void onViewCaptured(final View capturedChild, final int activePointerId) {
            cancelAnimator();
        }

        @Override
        public void onViewDragStateChanged(final int state) {
            if (state == ViewDragHelper.STATE_IDLE) {
                // Reports the rest state each time the helper stops moving the pane.
                dispatchRestState();
            }
        }

        @Override
        public void onViewPositionChanged(final View changedView, final int left, final int top, final int dx, final int dy) {
            onPanePositionChanged(top - getPaddingTop());
        }

        @Override
        public void onViewReleased(final View releasedChild, final float xvel, final float yvel) {
            final int offset = releasedChild.getTop() - getPaddingTop();
            int target;
            // A positive yvel is downward, which opens the pane. With range 400 and intermediate
            // 100, a fling down from 60 stops at 100 and one from 150 goes to 400; a fling up from
            // 150 stops at 100, and one from 60 closes the pane.
            if (yvel > 0) {
                target = mIntermediateOffset > 0 && offset < mIntermediateOffset ? mIntermediateOffset : mSlideRange;
            } else if (yvel < 0) {
                target = mIntermediateOffset > 0 && offset > mIntermediateOffset ? mIntermediateOffset : 0;
                if (target == 0 && mPanelSlideCallbacks != null) {
                    // When a fling closes the pane, the upward speed is passed on as a positive
                    // number, so yvel -3000 gives 3000.
                    mPanelSlideCallbacks.onPanelFlingReachesEdge((int) -yvel);
                }
            } else {
                // Without a fling the nearest rest position wins. Offset 60 is 60 from 0, 40 from
                // 100 and 340 from 400, so it goes to 100. A tie keeps the lower rest, because
                // only a strictly nearer one replaces it.
                final int[] rests = mIntermediateOffset > 0 ? new int[]{0, mIntermediateOffset, mSlideRange} : new int[]{0, mSlideRange};
                target = rests[0];
                for (int rest : rests) {
                    if (Math.abs(rest - offset) < Math.abs(target - offset)) {
                        target = rest;
                    }
                }
            }
            // Offsets are measured from the top padding, so the padding is added back for the
            // helper.
            mDragHelper.settleCapturedViewAt(releasedChild.getLeft(), getPaddingTop() + target);
            invalidate();
        }

        @Override
        public int getViewVerticalDragRange(final View child) {
            // A positive range lets the helper treat vertical moves as drags; a header of height 0
            // gives no drag at all.
            return mSlideRange;
        }

        @Override
        public int clampViewPositionVertical(final View child, final int top, final int dy) {
            return Math.max(getPaddingTop(), Math.min(getPaddingTop() + mSlideRange, top));
        }
    }
}
