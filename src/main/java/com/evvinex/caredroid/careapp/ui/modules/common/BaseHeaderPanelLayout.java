package com.evvinex.caredroid.careapp.ui.modules.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A layout of two children: the main view, and a panel that slides up over it from the bottom.
 * Collapsed, the panel shows its top part (the panel height); expanded, it shows whole; anchored,
 * it stops at the anchor point in between. Tapping the panel opens or closes it. While the panel
 * opens, the main view moves up by its part of the parallax offset and darkens with the covered
 * fade color.
 */
public class BaseHeaderPanelLayout extends ViewGroup {

    /**
     * ANCHORED is set only when the offset equals the anchor point exactly; with the default
     * anchor 1, EXPANDED wins.
     */
    public enum PanelState {
        EXPANDED,
        COLLAPSED,
        ANCHORED
    }

    /** Listens to the panel's moves and to the states it reaches. */
    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);
    }

    /** A listener that does nothing; subclasses override what they need. */
    public static class SimplePanelSlideListener implements PanelSlideListener {
        @Override
        public void onPanelSlide(View panel, float slideOffset) {
        }

        @Override
        public void onPanelCollapsed(View panel) {
        }

        @Override
        public void onPanelExpanded(View panel) {
        }

        @Override
        public void onPanelAnchored(View panel) {
        }
    }

    /**
     * The default visible height of a collapsed panel, in dp: none, a medication's documents are
     * opened by their control; home gives its profile a strip (HomeFragment sets the height).
     */
    private static final int DEFAULT_PANEL_HEIGHT = 0;

    private final Paint mCoveredFadePaint = new Paint();
    private int mCoveredFadeColor;
    private int mPanelHeight;
    private int mParallaxOffset;
    private PanelSlideListener mPanelSlideListener;

    /** From 0 (collapsed) to 1 (expanded). */
    private float mSlideOffset;
    /**
     * Kept in (0, 1]; the click listener opens the panel to this offset.
     */
    float mAnchorPoint = 1.0F;
    /**
     * Changes only when an offset lands exactly on 0, the anchor point or 1, so mid-slide it keeps
     * the last state.
     */
    PanelState mSlideState = PanelState.COLLAPSED;

    public BaseHeaderPanelLayout(Context context) {
        this(context, null);
    }

    public BaseHeaderPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseHeaderPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Converts dp to pixels, rounding to nearest: 48 dp at density 2.625 gives 126.5,
        // truncated to 126.
        mPanelHeight = (int) (DEFAULT_PANEL_HEIGHT * context.getResources().getDisplayMetrics().density + 0.5F);
        setWillNotDraw(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        final View panel = getPanel();
        if (panel != null) {
            panel.setOnClickListener(new BaseHeaderPanelLayoutPanelClickListener(this));
        }
    }

    private View getMainView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private View getPanel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        mPanelSlideListener = listener;
    }

    public void setCoveredFadeColor(int color) {
        mCoveredFadeColor = color;
        invalidate();
    }

    /** Lays out again only on a change: the header sets it on every pre-draw. */
    public void setParalaxOffset(int offset) {
        if (mParallaxOffset != offset) {
            mParallaxOffset = offset;
            requestLayout();
        }
    }

    public void setPanelHeight(int height) {
        mPanelHeight = height;
        requestLayout();
    }

    public void setAnchorPoint(float anchorPoint) {
        // Values outside (0, 1] are ignored and the old anchor is kept; 0 would equal collapsed,
        // which is checked first.
        if (anchorPoint > 0 && anchorPoint <= 1) {
            mAnchorPoint = anchorPoint;
        }
    }

    /**
     * @return how far the main view is moved up, a negative number of pixels
     */
    public int getCurrentParallaxOffset() {
        // Parallax 200 px at offset 0.5 gives -100; collapsed gives 0.
        return -(int) (mParallaxOffset * Math.max(mSlideOffset, 0));
    }

    public boolean isPanelExpanded() {
        return mSlideState == PanelState.EXPANDED;
    }

    public boolean isPanelAnchored() {
        return mSlideState == PanelState.ANCHORED;
    }

    public void expandPanel() {
        expandPanel(1.0F);
    }

    /**
     * Opens the panel to the given offset, 1 being fully open.
     */
    public void expandPanel(float slideOffset) {
        onPanelDragged(slideOffset);
    }

    public void collapsePanel() {
        onPanelDragged(0);
    }

    /**
     * Moves the panel to the given offset and tells the listener; reaching 0, the anchor point or 1
     * sets the matching state.
     */
    void onPanelDragged(float slideOffset) {
        mSlideOffset = Math.max(0, Math.min(1, slideOffset));
        requestLayout();
        invalidate();

        final View panel = getPanel();
        if (mPanelSlideListener != null) {
            mPanelSlideListener.onPanelSlide(panel, mSlideOffset);
        }
        if (mSlideOffset == 0) {
            mSlideState = PanelState.COLLAPSED;
            if (mPanelSlideListener != null) {
                mPanelSlideListener.onPanelCollapsed(panel);
            }
        } else if (mSlideOffset == 1) {
            mSlideState = PanelState.EXPANDED;
            if (mPanelSlideListener != null) {
                mPanelSlideListener.onPanelExpanded(panel);
            }
        } else if (mSlideOffset == mAnchorPoint) {
            mSlideState = PanelState.ANCHORED;
            if (mPanelSlideListener != null) {
                mPanelSlideListener.onPanelAnchored(panel);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);

        final int innerWidth = width - getPaddingLeft() - getPaddingRight();
        final int innerHeight = height - getPaddingTop() - getPaddingBottom();
        final View main = getMainView();
        if (main != null) {
            // The main view gets the space above the collapsed strip: inner height 800 with a 100
            // px strip gives 700, never below 0.
            main.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, innerHeight - mPanelHeight), MeasureSpec.EXACTLY));
        }
        final View panel = getPanel();
        if (panel != null) {
            final LayoutParams lp = panel.getLayoutParams();
            // A fixed height is used exactly; WRAP_CONTENT may use up to the inner height;
            // MATCH_PARENT or missing params take all of it.
            final int panelSpec = lp != null && lp.height >= 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(innerHeight, lp != null && lp.height == LayoutParams.WRAP_CONTENT
                            ? MeasureSpec.AT_MOST : MeasureSpec.EXACTLY);
            panel.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY), panelSpec);
        }
    }

    private int computePanelTop() {
        final View panel = getPanel();
        // Example: height 1000, no padding, strip 100, panel 600: collapsed top 900, range 500;
        // offset 0.5 gives 650, offset 1 gives 400.
        final int collapsedTop = getMeasuredHeight() - getPaddingBottom() - mPanelHeight;
        final int slideRange = panel != null ? panel.getMeasuredHeight() - mPanelHeight : 0;
        return (int) (collapsedTop - mSlideOffset * slideRange);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int left = getPaddingLeft();
        final int top = getPaddingTop();
        final View main = getMainView();
        if (main != null) {
            final int mainTop = top + getCurrentParallaxOffset();
            main.layout(left, mainTop, left + main.getMeasuredWidth(), mainTop + main.getMeasuredHeight());
        }
        final View panel = getPanel();
        if (panel != null) {
            final int panelTop = computePanelTop();
            panel.layout(left, panelTop, left + panel.getMeasuredWidth(), panelTop + panel.getMeasuredHeight());
        }
    }

    /**
     * Collapsed, a touch going down on the panel's strip is the panel's, not its content's (a
     * scroll view would keep it): the tap opens the panel. Expanded, the content keeps its touches.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // && binds before ||: only an ACTION_DOWN on the strip is taken, and any other event goes
        // to the default check.
        return ev.getActionMasked() == MotionEvent.ACTION_DOWN && isOnCollapsedStrip(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isOnCollapsedStrip(ev)) {
            return super.onTouchEvent(ev);
        }
        // Every event of a strip touch is consumed, and the click fires on release; getPanel() is
        // non-null here because isOnCollapsedStrip checked it.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            getPanel().performClick();
        }
        return true;
    }

    private boolean isOnCollapsedStrip(MotionEvent ev) {
        final View panel = getPanel();
        // A zero strip height, the default, turns this off. Both Y values are in this layout's
        // coordinates.
        return panel != null && mPanelHeight > 0 && mSlideOffset == 0 && ev.getY() >= panel.getTop();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size moves the panel: an expanded one is laid out again fully open.
        post(new BaseHeaderPanelLayoutKeepExpandedRunnable(this));
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        final boolean result = super.drawChild(canvas, child, drawingTime);
        if (child == getMainView() && mCoveredFadeColor != 0 && mSlideOffset > 0) {
            // Scales the color's own alpha by the offset: 0x99 (153) at offset 0.5 gives 76. A
            // color of 0 turns the fade off.
            final int baseAlpha = (mCoveredFadeColor & 0xff000000) >>> 24;
            final int alpha = (int) (baseAlpha * mSlideOffset);
            mCoveredFadePaint.setColor(alpha << 24 | (mCoveredFadeColor & 0xffffff));
            canvas.drawRect(child.getLeft(), child.getTop(), child.getRight(), computePanelTop(), mCoveredFadePaint);
        }
        return result;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final SavedState state = new SavedState(super.onSaveInstanceState());
        // Only the state is saved; the offset is rebuilt from it, so a half-open panel restores to
        // its last reached state.
        state.mSlideState = mSlideState;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        final SavedState saved = (SavedState) state;
        super.onRestoreInstanceState(saved.getSuperState());
        mSlideState = saved.mSlideState;
        // Listeners are not told of the restored offset, and ANCHORED uses the anchor point in
        // force now.
        mSlideOffset = mSlideState == PanelState.EXPANDED ? 1 : mSlideState == PanelState.ANCHORED ? mAnchorPoint : 0;
        requestLayout();
    }

    static class SavedState extends BaseSavedState {
        PanelState mSlideState;

        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel in) {
            super(in);
            try {
                // Stored by constant name, so renaming a constant makes older saved states restore
                // as COLLAPSED, as a missing string does.
                mSlideState = Enum.valueOf(PanelState.class, in.readString());
            } catch (IllegalArgumentException | NullPointerException e) {
                mSlideState = PanelState.COLLAPSED;
            }
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeString(mSlideState.toString());
        }

        @SuppressWarnings("unchecked")
        public static final Parcelable.Creator<SavedState> CREATOR = new BaseHeaderPanelLayoutSavedStateCreator();
    }
}
