/*
 * Shows one scan step as a text label that can crossfade into a round check mark once the step is
 * done. Construction builds both children in code, stacking the check mark under the label, and
 * then applies the incomplete look. markAsComplete switches between the two looks and records the
 * flag. The flag survives recreation through SavedState, and restoring it reapplies the look
 * without animation.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.utils.SimpleAnimatorListener;
import com.evvinex.caredroid.careapp.ui.view.RoundImageView;
import com.evvinex.caredroid.careapp.utils.FontUtils;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

public class MedicationScanStepView extends FrameLayout {

    // ===========================================================
    // Fields
    // ===========================================================

    RoundImageView mDoneView;

    /**
     * Step label child; it is built from the attributes and default style given to this view, so
     * text settings from XML land here.
     */
    TextView mStepView;

    /**
     * Last value passed to markAsComplete or restored from saved state; it is the only value
     * persisted across recreation.
     */
    private boolean mCompleted;

    // ===========================================================
    // Constructors
    // ===========================================================

    public MedicationScanStepView(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public MedicationScanStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public MedicationScanStepView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle, 0);
    }

    /**
     * Only usable on API 21 and later, where the four-argument FrameLayout constructor exists.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MedicationScanStepView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    public Parcelable onSaveInstanceState()
    {
        // Wraps the framework's own state so the completion flag travels in the same parcel that
        // onRestoreInstanceState unwraps.
        Parcelable superState = super.onSaveInstanceState();
        MedicationScanStepView.SavedState ss = new MedicationScanStepView.SavedState(superState);

        ss.completed = this.mCompleted;

        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state)
    {
        // State not built by this class goes to the superclass unchanged, and the view keeps its
        // current look.
        if(!(state instanceof MedicationScanStepView.SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        MedicationScanStepView.SavedState ss = (MedicationScanStepView.SavedState)state;
        // The superclass must get back the state it produced, not the wrapper around it.
        super.onRestoreInstanceState(ss.getSuperState());

        this.mCompleted = ss.completed;
        // Applied without animation, so the restored look appears at once instead of fading in.
        markAsComplete(mCompleted, false);
    }

    // ===========================================================
    // Methods
    // ===========================================================

    public void markAsComplete(boolean isComplete, boolean animate)
    {
        // The flag changes before any fade finishes, so a save during a running fade already
        // records the target state.
        mCompleted = isComplete;
        if (!animate) {
            mStepView.setAlpha(isComplete ? 0f : 1f);
            mDoneView.setAlpha(isComplete ? 1f : 0f);
            // The visible child is moved last in the child order, so FrameLayout draws it on top
            // and offers it touches first.
            bringChildToFront(isComplete ? mDoneView : mStepView);
        }
        else {
            final AnimatorSet set = new AnimatorSet();
            // Explicit start and end values mean a fade always starts from the fully opposite
            // look: completing fades the label 1 to 0 and the check mark 0 to 1, even if they were
            // already there.
            set.playTogether(ObjectAnimator.ofFloat(mStepView, View.ALPHA, isComplete ? 1f : 0f, isComplete ? 0f : 1f),
                    ObjectAnimator.ofFloat(mDoneView, View.ALPHA, isComplete ? 0f : 1f, isComplete ? 1f : 0f));
            set.setDuration(ViewUtils.getMediumAnimTime(getContext()));
            // Stacking order changes only when the fade ends, so during the fade the previous
            // front child stays on top.
            set.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    if (isComplete) {
                        bringChildToFront(mDoneView);
                    }
                    else {
                        bringChildToFront(mStepView);
                    }
                }
            });
            set.start();
        }
    }

    // ===========================================================
    // Private methods
    // ===========================================================

    private void init(Context context, AttributeSet attrs, int defStyleResId, int defStyleRes)
    {
        // Converts 36 dp to pixels, truncating any fraction; density 1.5 gives 54 px and density
        // 2.0 gives 72 px.
        int accentRoundWH = (int) (36 * context.getResources().getDisplayMetrics().density);
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(accentRoundWH, accentRoundWH);

        params.gravity = Gravity.CENTER;

        mDoneView = new RoundImageView(context);
        mDoneView.setColor1(CareDroidTheme.getInstance().getAccentColor());
        mDoneView.setImageResource(R.drawable.ic_action_done);
        mDoneView.setLayoutParams(params);
        mDoneView.setAlpha(0f);

        mStepView = new TextView(context, attrs, defStyleResId);
        // The label was built from this view's attributes, which may carry an id; clearing it
        // keeps the child from sharing this view's id.
        mStepView.setId(View.NO_ID);
        mStepView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Adding the check mark first places it under the label, which matches the incomplete look
        // applied next.
        addView(mDoneView);
        addView(mStepView);

        FontUtils.apply(mStepView);

        markAsComplete(false, false);
    }

    // ===========================================================
    // Inner/Anonymous Classes
    // ===========================================================

    static class SavedState extends BaseSavedState {
        boolean completed;

        SavedState(Parcel in)
        {
            super(in);
            // Reads in the order writeToParcel writes: the superclass state first, then one byte
            // where 1 means completed.
            completed = in.readByte() == 1;
        }

        SavedState(Parcelable superState)
        {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags)
        {
            super.writeToParcel(out, flags);
            // Stores the flag as a single byte, 1 for true and 0 for false.
            out.writeByte(completed ? (byte) 1 : 0);
        }

        /**
         * Required by Parcelable so the framework can rebuild SavedState from a parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>()
        {
            public SavedState createFromParcel(Parcel in)
            {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size)
            {
                return new SavedState[size];
            }
        };
    }
}
