package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A floating menu of quick return buttons: the add button at its bottom shows the other buttons
 * above it (expanded) or hides them (collapsed).
 */
public class QuickReturnButtonsMenu extends LinearLayout {

    /**
     * Told when the menu opens or closes.
     */
    public interface OnFloatingActionsMenuUpdateListener {
        void onMenuExpanded();

        void onMenuCollapsed();
    }

    private final QuickReturnAddButton mAddButton;
    private boolean mExpanded;
    private OnFloatingActionsMenuUpdateListener mListener;

    public QuickReturnButtonsMenu(final Context context) {
        this(context, null);
    }

    public QuickReturnButtonsMenu(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        mAddButton = new QuickReturnAddButton(context);
        mAddButton.setOnButtonClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                toggle();
            }
        });
        addView(mAddButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The add button stays at the bottom, under the buttons of the layout.
        removeView(mAddButton);
        addView(mAddButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        updateButtons();
    }

    public void setOnFloatingActionsMenuUpdateListener(final OnFloatingActionsMenuUpdateListener listener) {
        mListener = listener;
    }

    /**
     * Adds a button above the others.
     */
    public void addButton(final QuickReturnButton button) {
        addView(button, getChildCount() - 1);
        updateButtons();
    }

    public void removeButton(final QuickReturnButton button) {
        removeView(button);
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void expand() {
        if (!mExpanded) {
            mExpanded = true;
            updateButtons();
            if (mListener != null) {
                mListener.onMenuExpanded();
            }
        }
    }

    public void collapse() {
        if (mExpanded) {
            mExpanded = false;
            updateButtons();
            if (mListener != null) {
                mListener.onMenuCollapsed();
            }
        }
    }

    public void toggle() {
        if (mExpanded) {
            collapse();
        } else {
            expand();
        }
    }

    private void updateButtons() {
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child != mAddButton) {
                child.setVisibility(mExpanded ? VISIBLE : GONE);
            }
        }
        mAddButton.setRotation(mExpanded ? 45f : 0f);
    }
}
