package com.evvinex.caredroid.careapp.ui.view.decorations;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evvinex.caredroid.careapp.R;

/**
 * Draws one divider per child, after the children, below or above each one as chosen by the
 * direction.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * 0, to have the divider drawn at the bottom of the child
     * 1, to have the divider drawn at the top of the child
     */
    public static final int BOTTOM = 0;
    public static final int TOP    = 1;

    /**
     * Shared empty Rect used when no padding is set; it is never replaced by null.
     */
    public static final Rect DEFAULT_PADDING = new Rect();

    public @interface Direction {
    }

    private final Drawable mDivider;

    /**
     * The default listener refuses every position, so no divider is drawn until a listener is set.
     */
    private Listener mListener = Listener.FALLBACK;

    private Rect mPadding = DEFAULT_PADDING;
    @Direction private int mDirection;

    private DividerItemDecoration(Context context) {
        mDirection = BOTTOM;
        mDivider = context.getResources().getDrawable(R.drawable.divider);
    }

    /**
     * Used to start building a {@link DividerItemDecoration}.
     *
     * @param context the context used to load the divider drawable
     * @return a new {@link com.evvinex.caredroid.careapp.ui.view.decorations.DividerItemDecoration.Builder}
     */
    public static Builder builder(final Context context) {
        return new Builder(context);
    }

    public void setDirection(@Direction int direction) {
        mDirection = direction;
    }

    public void setPadding(Rect padding) {
        // Null falls back to the shared empty padding, so onDrawOver never gets a null Rect.
        mPadding = (padding == null) ? DEFAULT_PADDING : padding;
    }

    public void setListener(Listener listener) {
        // Null maps to FALLBACK, which draws nothing, not to drawing every divider.
        mListener = (listener == null) ? Listener.FALLBACK : listener;
    }

    @Override
    public void onDrawOver(Canvas client,
                           RecyclerView parent,
                           RecyclerView.State state) {

        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            // Does the Listener allow to draw the divider for this view ?
            // What is the padding (if any) for the dividers ?
            boolean drawDivider;
            Rect dividerPadding;
            if (mListener != null) {
                final int position = parent.getChildAdapterPosition(child);
                // Views without an adapter position, such as items being removed, get no divider.
                drawDivider = (position >= 0) && mListener.shouldDrawDivider(position);
                // Called even when the position is -1; a null result falls back to the
                // decoration's padding.
                dividerPadding = mListener.getDividerPadding(position);
                if (dividerPadding == null) {
                    dividerPadding = mPadding;
                }
            } else {
                drawDivider = true;
                dividerPadding = mPadding;
            }

            if (drawDivider) {
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // Adding 0.5 rounds the translation, e.g. 2.6 gives 3, so dividers move with
                // animated children.
                final int extraTopY = (int) (0.5f + child.getTranslationY());

                final int top;
                if (mDirection == BOTTOM) {
                    final int bottom = child.getBottom();
                    top = bottom + params.bottomMargin + extraTopY;
                } else {
                    // In TOP mode the divider starts at the top edge of the child's margin box and
                    // extends downward by the drawable's height.
                    top = child.getTop() - params.topMargin + extraTopY;
                }
                final int bottom = top + mDivider.getIntrinsicHeight();

                // Matches the child's fade, e.g. alpha 0.5 gives 127.
                mDivider.setAlpha((int) (255 * child.getAlpha()));
                // Padding shrinks the bounds inward on every side, including top and bottom.
                mDivider.setBounds(left + dividerPadding.left,
                                   top + dividerPadding.top,
                                   right - dividerPadding.right,
                                   bottom - dividerPadding.bottom);
                mDivider.draw(client);
            }
        }
    }

    /**
     * Allow customization of the behavior of the {@link com.evvinex.caredroid.careapp.ui.view.decorations.DividerItemDecoration}
     */
    public static interface Listener {
        /**
         * This default draws nothing, and a null padding from it means the decoration padding is
         * used.
         */
        Listener FALLBACK = new Listener() {
            @Override
            public final boolean shouldDrawDivider(final int position) {
                return false;
            }

            @Override
            public final Rect getDividerPadding(final int position) {
                return null;
            }
        };

        /**
         * Called to know if a divider must be drawn at the given position
         *
         * @param position the position of the item in the recyclerView
         * @return true if the divider should be drawn
         */
        boolean shouldDrawDivider(int position);

        /**
         * Called to know if the divider needs a specific padding.
         *
         * @param position the position of the item in the recyclerView
         * @return padding to apply to the divider, or null to use the decoration's padding.
         */
        Rect getDividerPadding(final int position);
    }

    /**
     * Use to build a {@link com.evvinex.caredroid.careapp.ui.view.decorations.DividerItemDecoration}
     */
    public static class Builder {

        /**
         * Every builder call changes this one instance, and build returns that same instance.
         */
        private DividerItemDecoration mDividerItemDecoration;

        public Builder(Context context) {
            mDividerItemDecoration = new DividerItemDecoration(context);
        }

        /**
         * @param listener the listener to be used by the generated {@link com.evvinex.caredroid.careapp.ui.view.decorations.DividerItemDecoration}
         * @return this
         */
        public Builder listener(Listener listener) {
            mDividerItemDecoration.setListener(listener);
            return this;
        }

        /**
         * @param padding the padding to be used by the generated {@link com.evvinex.caredroid.careapp.ui.view.decorations.DividerItemDecoration}
         * @return this
         */
        public Builder padding(Rect padding) {
            mDividerItemDecoration.setPadding(padding);
            return this;
        }

        /**
         * @param direction the direction to be used by the generated {@link com.evvinex.caredroid.careapp.ui.view.decorations.DividerItemDecoration}
         * @return this
         */
        public Builder direction(@Direction int direction) {
            mDividerItemDecoration.setDirection(direction);
            return this;
        }

        /**
         * @return a {@link com.evvinex.caredroid.careapp.ui.view.decorations.DividerItemDecoration} built with the arguments provided to this Builder.
         */
        public DividerItemDecoration build() {
            return mDividerItemDecoration;
        }

    }

}
