/*
 * Lets the user pick an integer measurement on a seek bar spanning the data type's minimum to
 * maximum, with a label that follows the thumb. The bar holds only an offset from the minimum:
 * bindView sizes it, getValue adds the minimum back and setFieldsFromMeasurement subtracts it.
 * Every progress change, whether from a drag, from setProgress or from the deferred call in
 * bindView, goes through onProgressChanged, which rewrites the label text and moves the label to
 * sit centred over the thumb.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types.fragment;

import android.animation.ObjectAnimator;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.ScaleDataType;
import com.evvinex.caredroid.careapp.ui.utils.MaterialInterpolator;
import com.evvinex.caredroid.careapp.utils.MathUtils;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

public class SeekBarMeasurementFragment extends BaseMeasurementFragment<ScaleDataType> implements SeekBar.OnSeekBarChangeListener {

    /**
     * Running label-slide animation, kept so that a newer progress change can cancel it before
     * starting its own.
     */
    private ObjectAnimator mAnimator;

    @BindView(R.id.module_tracking_measurement_type)
    TextView mTypeLabel;
    @BindView(R.id.module_tracking_measurement_value)
    SeekBar mSeekBar;
    @BindView(R.id.module_tracking_measurement_seekbar_thumb_start)
    TextView mStartView;
    @BindView(R.id.module_tracking_measurement_seekbar_thumb_end)
    TextView mEndView;
    @BindView(R.id.module_tracking_measurement_seekbar_thumb_text)
    TextView mThumbText;

    @Override
    protected int getLayoutId() {
        return R.layout.view_module_tracking_measurement_seekbar;
    }

    @Override
    protected void bindView() {
        mTypeLabel.setText(getDataType().getName());
        // Progress counts from zero, so the bar spans max minus min steps; with min 35 and max 42
        // the bar's max is 7.
        mSeekBar.setMax(getDataType().getMax() - getDataType().getMin());
        mSeekBar.setOnSeekBarChangeListener(this);
        mStartView.setText(String.valueOf(getDataType().getMin()));
        mEndView.setText(String.valueOf(getDataType().getMax()));
        // Deferred so the label is placed after the seek bar has been sized, since
        // onProgressChanged reads measured widths and left/right positions that are only
        // meaningful once layout has run.
        mSeekBar.post(new Runnable() {
            @Override
            public void run() {
                onProgressChanged(mSeekBar, mSeekBar.getProgress(), false);
            }
        });
    }

    @Override
    public void clearView() {
        // Progress 0 maps back to the data type's minimum, not to an empty value.
        mSeekBar.setProgress(0);
    }

    @Override
    public Integer getValue() {
        final int progress = mSeekBar.getProgress();
        // For example, min 35 with progress 3 gives 38.
        return getDataType().getMin() + progress;
    }

    @Override
    public void setFieldsFromMeasurement(String value) {
        // Throws NumberFormatException for non-integer text; a stored 38 with min 35 becomes
        // progress 3.
        mSeekBar.setProgress(Integer.parseInt(value) - getDataType().getMin());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Compute text, the width of view's parent, and then the thumb's horizontal position.
        final String text = String.valueOf(getValue());
        final ViewGroup parent = (ViewGroup) mSeekBar.getParent();
        final int parentWidth = parent.getMeasuredWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        final int sbLeft = mSeekBar.getLeft();
        final int sbRight = mSeekBar.getRight();
        final float sbWidth = sbRight - sbLeft - mSeekBar.getPaddingRight() - mSeekBar.getPaddingLeft();
        // Worked example: seek bar left 16, inner width 200, progress 3 of max 6 gives
        // progressPercent 0.5 and progressX 116; a 40-pixel-wide label then starts at 96 before
        // clamping.
        final float progressPercent = (float) progress / mSeekBar.getMax();
        final float progressX = sbLeft + sbWidth * progressPercent;

        // Compute TextView attributes
        final Paint textPaint = mThumbText.getPaint();
        // Label padding is included so the centring and the clamp below work on the label's full
        // box.
        final float textWidth = textPaint.measureText(text) + mThumbText.getPaddingLeft() + mThumbText.getPaddingRight();
        final float textX = progressX - textWidth / 2;

        // Sanitize the TextView horizontal position. It should stay within the parent's bounds.
        float textRealX = MathUtils.clamp(textX, 0.0F, parentWidth - textWidth);

        // Set the view's text
        mThumbText.setText(text);

        // Cancel change value animation
        if ((mAnimator != null) && mAnimator.isRunning()) {
            mAnimator.cancel();
        }

        // Animate the change in value
        if (!fromUser) {
            // Programmatic changes place the label at once; only user drags animate, starting from
            // the label's current translation.
            mThumbText.setTranslationX(textRealX);
        } else {
            mAnimator = ObjectAnimator.ofFloat(mThumbText, View.TRANSLATION_X, mThumbText.getTranslationX(), textRealX);
            mAnimator.setDuration(ViewUtils.getShortAnimTime(getActivity()));
            mAnimator.setInterpolator(new MaterialInterpolator());
            mAnimator.start();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Empty
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Empty
    }
}
