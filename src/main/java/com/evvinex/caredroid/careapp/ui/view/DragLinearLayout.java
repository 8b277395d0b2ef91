/*
 * Lets children be reordered by dragging. A down on a registered handle calls startDrag, which
 * records the child and the finger's screen Y and asks the container and parents not to intercept.
 * While mDraggedView is set, onInterceptTouchEvent takes the gesture and dispatchTouchEvent turns
 * each move into a translation of the child through onDrag. onDrag swaps the child with a
 * draggable neighbour once its centre passes that neighbour's middle. An up or cancel ends the
 * drag and drops the translation.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import java.util.HashSet;
import java.util.Set;

/**
 * Vertical LinearLayout whose draggable children (added with {@link #addDragView}) can be dragged
 * up and down by their handle; a child dragged past the middle of a neighbour swaps places with
 * it, and the listener is told. While a drag runs, the scrolling container holding the layout
 * does not take the touches.
 */
public class DragLinearLayout extends LinearLayout {

    /**
     * Told when two children swapped places.
     */
    public interface OnViewSwapListener {
        /**
         * firstPosition is the dragged view's index before the swap; secondPosition is the
         * neighbour's, which becomes the dragged view's new index.
         */
        void onSwap(View firstView, int firstPosition, View secondView, int secondPosition);
    }

    /**
     * Only children in this set are swapped with; a dragged child passes over other children
     * without moving them.
     */
    private final Set<View> mDraggableChildren = new HashSet<>();
    private OnViewSwapListener mSwapListener;
    private ViewGroup mContainer;

    private View mDraggedView;
    /**
     * Raw screen Y of the last event, so deltas do not shift with the dragged view's own
     * translation.
     */
    private float mLastY;

    public DragLinearLayout(final Context context) {
        this(context, null);
    }

    public DragLinearLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnViewSwapListener(final OnViewSwapListener swapListener) {
        mSwapListener = swapListener;
    }

    public void setContainerListView(final ListView listView) {
        mContainer = listView;
    }

    public void setContainerScrollView(final ScrollView scrollView) {
        mContainer = scrollView;
    }

    /**
     * Adds a child at this index that can be dragged by the handle (a view inside it, or itself).
     */
    public void addDragView(final View child, final View dragHandle, final int index) {
        addView(child, index);
        setViewDraggable(child, dragHandle);
    }

    public void setViewDraggable(final View child, final View dragHandle) {
        mDraggableChildren.add(child);
        dragHandle.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    startDrag(child, event.getRawY());
                    // Claiming the down keeps the gesture; the rest of the drag is driven by this
                    // layout's dispatchTouchEvent, not by this listener.
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void removeView(final View view) {
        super.removeView(view);
        mDraggableChildren.remove(view);
        if (view == mDraggedView) {
            // Ends the drag so later events are not applied to a removed view.
            stopDrag();
        }
    }

    private void startDrag(final View child, final float rawY) {
        mDraggedView = child;
        mLastY = rawY;
        if (mContainer != null) {
            mContainer.requestDisallowInterceptTouchEvent(true);
        }
        // This also sends the request up through this layout's parents.
        requestDisallowInterceptTouchEvent(true);
    }

    private void stopDrag() {
        if (mDraggedView != null) {
            // The child snaps back to its layout slot, which after swaps is at its new index.
            mDraggedView.setTranslationY(0);
        }
        mDraggedView = null;
        if (mContainer != null) {
            mContainer.requestDisallowInterceptTouchEvent(false);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        // Once a drag has started, the layout takes the rest of the gesture from the children.
        return mDraggedView != null || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        if (mDraggedView == null) {
            return super.dispatchTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                onDrag(event.getRawY() - mLastY);
                mLastY = event.getRawY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                return true;
            // Other actions, such as a second pointer going down, reach the children as usual.
            default:
                return super.dispatchTouchEvent(event);
        }
    }

    private void onDrag(final float dy) {
        final View dragged = mDraggedView;
        dragged.setTranslationY(dragged.getTranslationY() + dy);
        // The centre as drawn: layout top plus translation plus half the height.
        final float center = dragged.getTop() + dragged.getTranslationY() + dragged.getHeight() / 2f;
        final int position = indexOfChild(dragged);
        final View above = position > 0 ? getChildAt(position - 1) : null;
        final View below = position < getChildCount() - 1 ? getChildAt(position + 1) : null;
        // Take a neighbour above with top 0 and height 100, so its middle is at 50. A dragged
        // child with top 100 and height 100 at translation -110 has its centre at 40, so they
        // swap; at -60 the centre is 90 and nothing happens. At most one swap runs per move.
        if (above != null && mDraggableChildren.contains(above) && center < above.getTop() + above.getHeight() / 2f) {
            swap(dragged, position, above, position - 1);
        } else if (below != null && mDraggableChildren.contains(below) && center > below.getTop() + below.getHeight() / 2f) {
            swap(dragged, position, below, position + 1);
        }
    }

    /**
     * Moves the dragged view to the neighbour's place, keeping it under the finger.
     */
    private void swap(final View dragged, final int draggedPosition, final View other, final int otherPosition) {
        // Where the child is drawn now, before its index changes.
        final float screenTop = dragged.getTop() + dragged.getTranslationY();
        // Its top after the next layout: the neighbour's old top when moving up, or its own top
        // shifted down by the neighbour's height when moving down.
        final int newTop = otherPosition < draggedPosition ? other.getTop() : dragged.getTop() + other.getHeight();
        // Removing by index rather than through removeView keeps the child in the draggable set
        // and leaves the drag running.
        super.removeViewAt(draggedPosition);
        super.addView(dragged, otherPosition);
        // Offsets the child from its new slot so it stays under the finger: drawn at -10 with a
        // new top of 0 gives translation -10.
        dragged.setTranslationY(screenTop - newTop);
        if (mSwapListener != null) {
            mSwapListener.onSwap(dragged, draggedPosition, other, otherPosition);
        }
    }
}
