package com.evvinex.caredroid.careapp.ui.view.decorations;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Adds per-item spacing around RecyclerView items and fills that space with a per-item color.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private Listener      mListener;
    private ColorDrawable mColorDrawable;

    public SpaceItemDecoration(Listener listener) {
        mListener = listener;
        mColorDrawable = new ColorDrawable();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        int position = parent.getChildAdapterPosition(view);

        Rect spaceRect = null;
        if (position >= 0) {
            // The listener is called without a null check, so it must be set.
            spaceRect = mListener.getSpaceRect(position);
        }
        if (spaceRect != null) {
            outRect.set(spaceRect);
        } else {
            // Items with no position or no space Rect get the default offsets.
            super.getItemOffsets(outRect, view, parent, state);
        }
    }

    @Override
    public void onDraw(Canvas client,
                       RecyclerView parent,
                       RecyclerView.State state) {

        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            int position = parent.getChildAdapterPosition(child);
            if (position >= 0) {
                int color = mListener.getSpaceColor(position);
                Rect spaceRect = mListener.getSpaceRect(position);
                if (spaceRect != null) {

                    final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                    // Truncated rather than rounded, unlike the divider decoration.
                    final int extraTopY = (int) child.getTranslationY();
                    final int topTopY = child.getTop() - params.topMargin + extraTopY;
                    final int bottomY = child.getBottom() + params.bottomMargin + extraTopY;

                    // Color the space at the top
                    mColorDrawable.setColor(color);
                    mColorDrawable.setBounds(spaceRect);
                    mColorDrawable.setAlpha((int) (255 * child.getAlpha()));
                    // The top band starts spaceRect.left to the left of the padding edge but ends
                    // at the right padding edge without spaceRect.right.
                    mColorDrawable.setBounds(left - spaceRect.left, topTopY - spaceRect.top, right, topTopY);
                    mColorDrawable.draw(client);

                    // color the space at the bottom
                    mColorDrawable.setBounds(left - spaceRect.left, bottomY, right, bottomY + spaceRect.bottom);
                    mColorDrawable.draw(client);

                    // color the space on the left
                    mColorDrawable.setBounds(left - spaceRect.left, topTopY - spaceRect.top, left, bottomY + spaceRect.bottom);
                    mColorDrawable.draw(client);

                    // color the space on the right
                    mColorDrawable.setBounds(right, topTopY - spaceRect.top, right + spaceRect.right, bottomY + spaceRect.bottom);
                    mColorDrawable.draw(client);
                }
            }
        }
    }

    /**
     * Allow customization of the behavior of the {@link com.evvinex.caredroid.careapp.ui.view.decorations.SpaceItemDecoration}
     */
    public static interface Listener {

        /**
         * Called to know the size of the spaces to add around the item at the given position.
         *
         * @param position the position of the item in the recyclerView
         * @return offsets of the spaces, or null for none
         */
        Rect getSpaceRect(final int position);

        /**
         * Called to know the color to use at the given position.
         *
         * @param position the position of the item in the recyclerView
         * @return color for the space
         */
        int getSpaceColor(int position);
    }
}
