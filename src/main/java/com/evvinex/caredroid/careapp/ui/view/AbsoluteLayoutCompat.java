package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A layout that places each child at the x/y location given in its
 * {@link LayoutParams}, offset by this layout's padding.
 */
public class AbsoluteLayoutCompat extends ViewGroup {

    public AbsoluteLayoutCompat(Context context) {
        super(context);
    }

    public AbsoluteLayoutCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsoluteLayoutCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = 0;
        int maxHeight = 0;

        int count = getChildCount();

        // Children must be measured before the loop reads their measured sizes.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                LayoutParams lp =
                        (LayoutParams) child.getLayoutParams();

                // The extent of each child is its offset plus its measured size. For example, x=10
                // with width 50 reaches 60.
                int childRight = lp.x + child.getMeasuredWidth();
                int childBottom = lp.y + child.getMeasuredHeight();

                // Negative offsets can never shrink the size below 0, because both maxima start at
                // 0.
                maxWidth = Math.max(maxWidth, childRight);
                maxHeight = Math.max(maxHeight, childBottom);
            }
        }

        // Padding is added once to the bounding box, since the offsets are relative to the content
        // area.
        maxWidth += getPaddingLeft() + getPaddingRight();
        maxHeight += getPaddingTop() + getPaddingBottom();

        maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
        maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());

        // Passing 0 as child state means no too-small state is propagated to the parent.
        setMeasuredDimension(resolveSizeAndState(maxWidth, widthMeasureSpec, 0),
                resolveSizeAndState(maxHeight, heightMeasureSpec, 0));
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Children without params are placed at the origin with wrap_content size.
        return new AbsoluteLayoutCompat.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, 0, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                LayoutParams lp =
                        (LayoutParams) child.getLayoutParams();
                // Padding is applied here too, matching onMeasure. Otherwise children would
                // overlap the padding.
                final int childLeft = getPaddingLeft() + lp.x;
                final int childTop = getPaddingTop() + lp.y;
                child.layout(childLeft, childTop,
                        childLeft + child.getMeasuredWidth(),
                        childTop + child.getMeasuredHeight());
            }
        }
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Other params types fail this check, so the framework converts them through
        // generateLayoutParams(p), which sets x and y to 0.
        return p instanceof AbsoluteLayoutCompat.LayoutParams;

    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(
            ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        /**
         * The horizontal, or X, location of the child within the view group.
         */
        public int x;
        /**
         * The vertical, or Y, location of the child within the view group.
         */
        public int y;

        /**
         * Creates a new set of layout parameters with the specified values.
         *
         * @param width Width of this view (or {@link ViewGroup.LayoutParams#FILL_PARENT} or
         *              {@link ViewGroup.LayoutParams#WRAP_CONTENT}).
         * @param height Height of this view (or {@link ViewGroup.LayoutParams#FILL_PARENT} or
         *               {@link ViewGroup.LayoutParams#WRAP_CONTENT}).
         * @param x X location of this view in its parent.
         * @param y Y location of this view in its parent.
         */
        public LayoutParams(int width, int height, int x, int y) {
            super(width, height);
            this.x = x;
            this.y = y;
        }

        /**
         * Creates a new set of layout parameters from the supplied attributes
         * set and context.
         *
         * @param context The Context the view is running in, through which it can
         *        access the current theme, resources, etc.
         * @param attrs The attributes of the XML tag that is inflating the view.
         *
         * @see ViewGroup.LayoutParams#LayoutParams(android.content.Context,
         *      android.util.AttributeSet)
         */
        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Copies only width and height; x and y start at 0.
         */
        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
