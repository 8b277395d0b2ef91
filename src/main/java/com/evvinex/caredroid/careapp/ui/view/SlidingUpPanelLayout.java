/*
 * Lays out two children: the first at the top padding, and the second, the panel, placed by a
 * slide offset that runs from 0 (its top on the layout's bottom edge) to 1 (raised by its whole
 * measured height). The offset changes through ViewDragHelper, which drags the panel in
 * onTouchEvent and animates it after smoothSlideTo and onViewReleased, or directly on the first
 * layout. The drag callbacks keep mSlideOffset, mSlideState and the listener in step: a drag sets
 * DRAGGING, and when the helper turns idle the final offset picks EXPANDED, ANCHORED, COLLAPSED or
 * HIDDEN.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;

/**
 * Layout of two children: the main content and a panel that slides up over it. The panel can be
 * collapsed (out of sight), anchored (raised to a fraction of its height, the anchor point) or
 * expanded, by code or by dragging; a tap on the panel's background toggles it. While expanded,
 * a drag down first scrolls the panel's scrollable content back to its top.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    public enum PanelState {
        EXPANDED,
        COLLAPSED,
        ANCHORED,
        HIDDEN,
        DRAGGING
    }

    /**
     * Told as the panel slides and when it settles.
     */
    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);

        void onPanelHidden(View panel);
    }

    /**
     * A listener with empty methods, to override the ones needed.
     */
    public static class SimplePanelSlideListener implements PanelSlideListener {
        @Override
        public void onPanelSlide(final View panel, final float slideOffset) {
        }

        @Override
        public void onPanelCollapsed(final View panel) {
        }

        @Override
        public void onPanelExpanded(final View panel) {
        }

        @Override
        public void onPanelAnchored(final View panel) {
        }

        @Override
        public void onPanelHidden(final View panel) {
        }
    }

    private final ViewDragHelper mDragHelper;
    private PanelSlideListener mPanelSlideListener;
    private BaseScrollableContainer mScrollableContainer;

    /**
     * Package-visible. HIDDEN differs from COLLAPSED only in this field, since both put the panel
     * at offset 0, and isTouchEnabled turns touch off for HIDDEN.
     */
    PanelState mSlideState = PanelState.COLLAPSED;
    /** The raised height of the anchored panel, as a fraction of the panel's height (1 for none). */
    float mAnchorPoint = 1f;
    /**
     * The last known offset, from 0 to 1. It is recomputed from the panel's top after each move
     * and used by onLayout to place the panel.
     */
    private float mSlideOffset;
    private boolean mIsTouchEnabled = true;
    /**
     * True until a layout has run and again after each attach. While it is set, onLayout takes the
     * offset from mSlideState, and setPanelState jumps to the new state instead of animating.
     */
    private boolean mFirstLayout = true;
    /**
     * Set while a slide toward HIDDEN is under way, so that the idle callback reports HIDDEN
     * rather than COLLAPSED at offset 0.
     */
    private boolean mHideOnSettle;
    private View mSlideableView;
    private View mMainView;
    private float mInitialMotionY;

    public SlidingUpPanelLayout(final Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanelLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        mDragHelper = ViewDragHelper.create(this, 0.5f, new DragHelperCallback());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // With fewer than two children the panel stays null. setPanelState, touch and the listener
        // calls then do nothing, and onLayout places every child at the top padding.
        if (getChildCount() >= 2) {
            mMainView = getChildAt(0);
            mSlideableView = getChildAt(1);
            mSlideableView.setOnClickListener(new SlidingUpPanelLayoutSlideableClickListener(this));
        }
    }

    public void setPanelSlideListener(final PanelSlideListener listener) {
        mPanelSlideListener = listener;
    }

    /**
     * The scrolling content of the panel: the panel is dragged down only once it shows its top.
     */
    public void setScrollableContainer(final BaseScrollableContainer scrollableContainer) {
        mScrollableContainer = scrollableContainer;
    }

    /**
     * @param anchorPoint the raised height of the anchored panel, from 0 to 1 of its height; 0 or 1
     *                    for no anchor.
     */
    public void setAnchorPoint(final float anchorPoint) {
        // Example: 0.4 is kept, while 0, a negative value or 1.5 become 1. ANCHORED then means
        // fully raised, and the release logic ignores the anchor.
        mAnchorPoint = anchorPoint > 0 && anchorPoint <= 1 ? anchorPoint : 1f;
    }

    public float getAnchorPoint() {
        return mAnchorPoint;
    }

    public boolean isTouchEnabled() {
        return mIsTouchEnabled && mSlideableView != null && mSlideState != PanelState.HIDDEN;
    }

    public void setTouchEnabled(final boolean enabled) {
        mIsTouchEnabled = enabled;
    }

    public PanelState getPanelState() {
        return mSlideState;
    }

    /**
     * Moves the panel to this state, sliding it if it is laid out already.
     */
    public void setPanelState(final PanelState state) {
        if (state == null || state == PanelState.DRAGGING) {
            throw new IllegalArgumentException("Panel state cannot be null or DRAGGING.");
        }
        if (!isEnabled() || mSlideableView == null || state == mSlideState) {
            return;
        }
        final float offset = offsetOf(state);
        // Before the first layout the offset and the state are only stored. The listener hears the
        // state at once, and onLayout places the panel later.
        if (mFirstLayout) {
            mSlideOffset = offset;
            setPanelStateInternal(state);
        } else {
            // For HIDDEN, the flag makes the idle callback report HIDDEN at offset 0. When the
            // panel already rests at offset 0 no settle starts and the helper stays idle, so the
            // state is set here instead.
            mHideOnSettle = state == PanelState.HIDDEN;
            smoothSlideTo(offset);
            if (mHideOnSettle && mDragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE) {
                mHideOnSettle = false;
                setPanelStateInternal(state);
            }
        }
    }

    /**
     * Maps a resting state to its offset: EXPANDED gives 1, ANCHORED gives the anchor point, and
     * COLLAPSED, HIDDEN and DRAGGING give 0.
     */
    private static float offsetOf(final PanelState state, final float anchorPoint) {
        switch (state) {
            case EXPANDED:
                return 1f;
            case ANCHORED:
                return anchorPoint;
            default:
                return 0f;
        }
    }

    private float offsetOf(final PanelState state) {
        return offsetOf(state, mAnchorPoint);
    }

    /**
     * Only a real change is stored and reported, so repeated idle callbacks at the same position
     * do not repeat the listener call.
     */
    private void setPanelStateInternal(final PanelState state) {
        if (mSlideState == state) {
            return;
        }
        mSlideState = state;
        if (mPanelSlideListener != null && mSlideableView != null) {
            switch (state) {
                case EXPANDED:
                    mPanelSlideListener.onPanelExpanded(mSlideableView);
                    break;
                case ANCHORED:
                    mPanelSlideListener.onPanelAnchored(mSlideableView);
                    break;
                case COLLAPSED:
                    mPanelSlideListener.onPanelCollapsed(mSlideableView);
                    break;
                case HIDDEN:
                    mPanelSlideListener.onPanelHidden(mSlideableView);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * @return the top of the panel for this offset (0 collapsed, out of sight; 1 expanded).
     */
    private int computePanelTop(final float slideOffset) {
        // Example: layout height 1000, bottom padding 0, panel height 600. Offset 0 gives top
        // 1000, just below the visible area; 0.5 gives 700; 1 gives 400, with the panel's bottom
        // on the layout's bottom edge.
        final int slideRange = mSlideableView != null ? mSlideableView.getMeasuredHeight() : 0;
        return getMeasuredHeight() - getPaddingBottom() - (int) (slideOffset * slideRange);
    }

    private float computeSlideOffset(final int top) {
        final int slideRange = mSlideableView != null ? mSlideableView.getMeasuredHeight() : 0;
        // The inverse of computePanelTop, measured from the collapsed top. With the numbers above,
        // top 700 gives (1000 - 700) / 600 = 0.5. A panel with no height gives 0 rather than
        // dividing by zero.
        return slideRange == 0 ? 0 : (float) (computePanelTop(0) - top) / slideRange;
    }

    private void smoothSlideTo(final float slideOffset) {
        if (mDragHelper.smoothSlideViewTo(mSlideableView, mSlideableView.getLeft(), computePanelTop(slideOffset))) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public void computeScroll() {
        // Each frame moves a settling panel one step further. onViewPositionChanged updates the
        // offset, and the loop ends when the helper reports it is done.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        final int childWidth = width - getPaddingLeft() - getPaddingRight();
        final int childHeight = height - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            final LayoutParams lp = child.getLayoutParams();
            // WRAP_CONTENT may grow up to the padded height, MATCH_PARENT gets exactly that
            // height, and a fixed height is capped by it: 2000 in a padded height of 1000 gives
            // exactly 1000.
            final int heightSpec = lp.height == LayoutParams.WRAP_CONTENT
                    ? MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.AT_MOST)
                    : lp.height == LayoutParams.MATCH_PARENT ? MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(Math.min(lp.height, childHeight), MeasureSpec.EXACTLY);
            child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY), heightSpec);
        }
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        if (mFirstLayout) {
            // On the first layout the offset follows the stored state, so a state that was set or
            // restored earlier is placed correctly.
            mSlideOffset = offsetOf(mSlideState);
        }
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Only the panel moves; the main content always sits at the top padding. The panel is
            // placed at mSlideOffset on every layout, so a relayout after a drag keeps it where it
            // was.
            final int top = child == mSlideableView ? computePanelTop(mSlideOffset) : getPaddingTop();
            child.layout(getPaddingLeft(), top, getPaddingLeft() + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        mFirstLayout = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After reattaching, the next layout takes the offset from mSlideState again.
        mFirstLayout = true;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        if (!isTouchEnabled()) {
            mDragHelper.cancel();
            return super.onInterceptTouchEvent(ev);
        }
        // The down position is kept for the check below: a move counts as downward when its y is
        // greater than at the down event.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mInitialMotionY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mSlideState == PanelState.EXPANDED
                && mScrollableContainer != null && !mScrollableContainer.isScrollableChildUnscrolled()
                && ev.getY() > mInitialMotionY) {
            // The content scrolls back up first.
            mDragHelper.cancel();
            return false;
        }
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        if (!isTouchEnabled()) {
            return super.onTouchEvent(ev);
        }
        // Every event goes to the helper, and returning true keeps the rest of the gesture coming
        // to this view once it has taken it.
        mDragHelper.processTouchEvent(ev);
        return true;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final SavedState ss = new SavedState(super.onSaveInstanceState());
        // A state saved in the middle of a drag is stored as COLLAPSED, since DRAGGING is not a
        // resting position.
        ss.mSlideState = mSlideState != PanelState.DRAGGING ? mSlideState : PanelState.COLLAPSED;
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        final SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Only the state is restored, and the listener is not told. onLayout places the panel from
        // it while mFirstLayout is set.
        mSlideState = ss.mSlideState != null ? ss.mSlideState : PanelState.COLLAPSED;
    }

    private class DragHelperCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(final View child, final int pointerId) {
            // Only the panel can be grabbed, and only while touch is enabled.
            return child == mSlideableView && isTouchEnabled();
        }

        @Override
        public void onViewDragStateChanged(final int state) {
            // When the helper stops, the offset read from the panel's top picks the state: 1 or
            // more gives EXPANDED, 0 or less gives COLLAPSED (or HIDDEN if it was requested), and
            // anything between gives ANCHORED. The flag is cleared first, so it applies to one
            // settle only.
            if (state == ViewDragHelper.STATE_IDLE && mSlideableView != null) {
                mSlideOffset = computeSlideOffset(mSlideableView.getTop());
                final boolean hide = mHideOnSettle;
                mHideOnSettle = false;
                if (mSlideOffset >= 1f) {
                    setPanelStateInternal(PanelState.EXPANDED);
                } else if (mSlideOffset <= 0f) {
                    setPanelStateInternal(hide ? PanelState.HIDDEN : PanelState.COLLAPSED);
                } else {
                    setPanelStateInternal(PanelState.ANCHORED);
                }
            }
        }

        @Override
        public void onViewCaptured(final View capturedChild, final int activePointerId) {
            mSlideState = PanelState.DRAGGING;
        }

        @Override
        public void onViewPositionChanged(final View changedView, final int left, final int top, final int dx, final int dy) {
            mSlideOffset = computeSlideOffset(top);
            // Settle moves also switch to DRAGGING once the panel leaves an end, so the state at
            // the next idle differs from this one and gets reported.
            if (mSlideState != PanelState.DRAGGING && mSlideOffset > 0f && mSlideOffset < 1f) {
                mSlideState = PanelState.DRAGGING;
            }
            if (mPanelSlideListener != null) {
                mPanelSlideListener.onPanelSlide(changedView, mSlideOffset);
            }
            invalidate();
        }

        @Override
        public void onViewReleased(final View releasedChild, final float xvel, final float yvel) {
            // A negative yvel is upward. Example with anchor 0.5: a fling up from 0.3 goes to 0.5
            // and from 0.6 goes to 1; a fling down from 0.6 goes to 0.5 and from 0.3 goes to 0.
            final float offset = computeSlideOffset(releasedChild.getTop());
            final float target;
            if (yvel < 0) {
                // Flung up: to the anchor when below it, else fully up.
                target = mAnchorPoint < 1f && offset < mAnchorPoint ? mAnchorPoint : 1f;
            } else if (yvel > 0) {
                target = mAnchorPoint < 1f && offset > mAnchorPoint ? mAnchorPoint : 0f;
            } else if (mAnchorPoint < 1f) {
                // With no fling, the nearest halfway point decides. With anchor 0.5, 0.75 splits
                // expanded from anchored and 0.25 splits anchored from collapsed, so a release at
                // 0.3 settles at 0.5.
                target = offset >= (1f + mAnchorPoint) / 2 ? 1f : offset >= mAnchorPoint / 2 ? mAnchorPoint : 0f;
            } else {
                // Without an anchor the panel goes to the nearer end, and a release exactly
                // halfway goes up.
                target = offset >= 0.5f ? 1f : 0f;
            }
            mDragHelper.settleCapturedViewAt(releasedChild.getLeft(), computePanelTop(target));
            invalidate();
        }

        @Override
        public int getViewVerticalDragRange(final View child) {
            return mSlideableView != null ? mSlideableView.getMeasuredHeight() : 0;
        }

        @Override
        public int clampViewPositionVertical(final View child, final int top, final int dy) {
            final int collapsedTop = computePanelTop(0f);
            final int expandedTop = computePanelTop(1f);
            // Keeps the top between the expanded top (the smaller value) and the collapsed top, so
            // the panel cannot leave its slide range.
            return Math.min(Math.max(top, expandedTop), collapsedTop);
        }
    }

    /**
     * The state saved with the view: the panel's state.
     */
    static class SavedState extends BaseSavedState {
        PanelState mSlideState;

        SavedState(final Parcelable superState) {
            super(superState);
        }

        SavedState(final Parcel in) {
            super(in);
            final String name = in.readString();
            // The state is stored as its enum name, and a missing name falls back to COLLAPSED.
            // PanelState.valueOf throws on a name that is not one of its constants.
            mSlideState = name != null ? PanelState.valueOf(name) : PanelState.COLLAPSED;
        }

        @Override
        public void writeToParcel(final Parcel out, final int flags) {
            super.writeToParcel(out, flags);
            out.writeString(mSlideState != null ? mSlideState.toString() : null);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new SlidingUpPanelLayoutSavedStateCreator();
    }
}
