/*
 * Shows a date inside a forward or backward duration string, steps that date by a fixed number of
 * days, and animates trailing dots while loading. Every setter calls bindDate to rebuild the whole
 * text, and setLoading starts mDotsRunnable, which reposts itself on the view's message queue.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.utils.DateUtils;

import org.joda.time.LocalDate;

public class RangeTextView extends AppCompatTextView {

    private LocalDate mDate;

    private int mDaysPerIteration;

    private boolean mGoesForward;

    int mDots;

    boolean mLoading;

    private final Runnable mDotsRunnable = new Runnable() {
        @Override
        public void run() {
            // Dots cycle 0 to 3, and after loading ends the runnable keeps reposting until the
            // count wraps back to 0; stopping at 2, for example, runs two more ticks (3, then 0)
            // and leaves no dots.
            mDots = (mDots + 1) % 4;
            bindDate();
            if (mLoading || mDots != 0) {
                RangeTextView.this.postDelayed(this, 150);
            }
        }
    };

    public RangeTextView(Context context) {
        super(context);
        init();
    }

    public RangeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RangeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public static RangeTextView inflate(Context context) {
        return inflate(context, null);
    }

    public static RangeTextView inflate(Context context, ViewGroup root) {
        return (RangeTextView) CareDroidTheme.createThemedInflater(context).inflate(R.layout.view_range_text_view, root, false);
    }

    private void init() {
        mDate = LocalDate.now();
        setTextColor(CareDroidTheme.getInstance().getPrimaryDarkColor());
        bindDate();
    }

    public void setGoesForwardInTime(boolean goesForward) {
        mGoesForward = goesForward;
        bindDate();
    }

    public void setDaysPerIteration(int days) {
        mDaysPerIteration = Math.abs(days);
        // A negative count steps backward: -7 stores 7 and clears mGoesForward, and 0 also counts
        // as backward with a zero step.
        setGoesForwardInTime(days > 0);
    }

    final void bindDate() {
        int stringResId = mGoesForward ? R.string.duration_forward : R.string.duration_backward;
        String date = DateUtils.formatMonthDayYear(mDate);
        // An array of mDots NUL characters becomes that many periods, so a count of 3 appends
        // "...".
        setText(getResources().getString(stringResId, date) + new String(new char[mDots]).replace("\0", "."));
    }

    public void advanceToNext() {
        mDate = getNextDate();
        bindDate();
    }

    public LocalDate getNextDate() {
        return mGoesForward ? mDate.plusDays(mDaysPerIteration) : mDate.minusDays(mDaysPerIteration);
    }

    public LocalDate getCurrentDate() {
        return new LocalDate(mDate);
    }

    public void setDate(LocalDate date) {
        mDate = new LocalDate(date);
        bindDate();
    }

    public boolean isLoading()
    {
        return mLoading;
    }

    public void setLoading(boolean loading)
    {
        if (mLoading != loading)
        {
            mLoading = loading;
            setEnabled(!mLoading);
            if (mLoading)
            {
                // Posted only on the switch to loading; clearing the flag lets the runnable stop
                // by itself once the dots wrap to zero.
                post(mDotsRunnable);
            }
        }
    }
}
