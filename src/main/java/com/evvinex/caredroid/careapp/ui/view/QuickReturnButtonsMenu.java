/*
 * A vertical, end-aligned LinearLayout whose last child is always one add button. Tapping the add
 * button toggles between expanded, where every other child is visible, and collapsed, where they
 * are gone. createRow wraps each QuickReturnButton with its label, both for buttons inflated from
 * XML in onFinishInflate and for buttons added in code. mExpanded is the single state:
 * updateButtons applies it to the children and to the add button's rotation, and expand and
 * collapse tell the listener only when it actually changes.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.R;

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
        setGravity(Gravity.END);
        // The add button is created here, before any inflated children exist, so it starts as the
        // first child; onFinishInflate moves it to the end.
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
        // Each inflated QuickReturnButton is swapped in place for a row holding its label and
        // itself. The row takes the same index, so the count and order of the children stay the
        // same. The button has to leave the menu first, because a view that already has a parent
        // cannot be added to the row.
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child instanceof QuickReturnButton) {
                removeViewAt(i);
                addView(createRow((QuickReturnButton) child), i);
            }
        }
        addView(mAddButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Applies mExpanded to the new rows as well; it stays false until expand runs.
        updateButtons();
    }

    /**
     * The button in a row with its title on its left, the label QuickReturnButton finds tagged
     * under R.id.quick_return_expand_menu_label.
     */
    private View createRow(final QuickReturnButton button) {
        final TextView label = new TextView(getContext());
        label.setText(button.getTitle());
        label.setBackgroundColor(0xFFFFFFFF);
        label.setTextColor(0xDE000000);
        // The label gets the full padding left and right and half of it top and bottom, and the
        // same value separates the label from the button.
        final int padding = getResources().getDimensionPixelSize(R.dimen.quick_return_expand_menu_label_padding);
        label.setPadding(padding, padding / 2, padding, padding / 2);
        button.setTag(R.id.quick_return_expand_menu_label, label);
        final LinearLayout row = new LinearLayout(getContext());
        row.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        row.setGravity(Gravity.CENTER_VERTICAL);
        final LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParams.rightMargin = padding;
        row.addView(label, labelParams);
        row.addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    public void setOnFloatingActionsMenuUpdateListener(final OnFloatingActionsMenuUpdateListener listener) {
        mListener = listener;
    }

    /**
     * Adds a button above the others.
     */
    public void addButton(final QuickReturnButton button) {
        // getChildCount() - 1 is the add button's index, so the new row goes just above it.
        // updateButtons then shows or hides the row to match the menu.
        addView(createRow(button), getChildCount() - 1);
        updateButtons();
    }

    public void removeButton(final QuickReturnButton button) {
        // The button's parent is the row that createRow made, so the label leaves together with
        // the button.
        removeView((View) button.getParent());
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
        // The add button turns 45 degrees when the menu is expanded and back to 0 when it is
        // collapsed.
        mAddButton.setRotation(mExpanded ? 45f : 0f);
    }
}
