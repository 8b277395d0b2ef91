/*
 * A toggle button that can add a custom "today" state to its drawable state, so a state-list
 * drawable can style the current weekday differently.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.evvinex.caredroid.careapp.R;

public class WeekdayButton extends ToggleButton {

    public static final int[] TODAY_STATE_SET = {R.attr.state_today};
    private boolean mIsToday;

    public WeekdayButton(Context context) {
        super(context);
    }

    public WeekdayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeekdayButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public WeekdayButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved because mergeDrawableStates writes the today state into the
        // spare room of this array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (mIsToday) {
            mergeDrawableStates(drawableState, TODAY_STATE_SET);
        }
        return drawableState;
    }

    /**
     * Only stores the flag; it takes effect when the drawable state is next created, for example
     * after refreshDrawableState().
     */
    public void setIsToday(boolean isToday) {
        mIsToday = isToday;
    }
}
