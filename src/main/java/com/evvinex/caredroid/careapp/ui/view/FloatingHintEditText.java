package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * Text field (with completion from an adapter) whose hint moves above the text, in a smaller size, once the field holds text.
 */
public class FloatingHintEditText extends AppCompatAutoCompleteTextView {

    /**
     * The floating hint is 60% of the text size. For example, 20px text gives a 12px hint and 12px
     * of extra top padding.
     */
    private static final float HINT_SCALE = 0.6f;

    private final Paint mFloatingHintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FloatingHintEditText(final Context context) {
        this(context, null);
    }

    public FloatingHintEditText(final Context context, final AttributeSet attrs) {
        this(context, attrs, android.support.v7.appcompat.R.attr.autoCompleteTextViewStyle);
    }

    public FloatingHintEditText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @return true if the hint floats above the text; subclasses showing no text of their own turn it off.
     */
    public boolean isFloatingEnabled() {
        return true;
    }

    /** Keeps room above the text for the floating hint, so that it is not drawn over the text. */
    @Override
    public int getCompoundPaddingTop() {
        // Room is kept whenever there is a hint, even while the field is empty, so the text does
        // not jump down on the first character.
        final boolean room = isFloatingEnabled() && !TextUtils.isEmpty(getHint());
        return super.getCompoundPaddingTop() + (room ? (int) Math.ceil(getTextSize() * HINT_SCALE) : 0);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        final CharSequence hint = getHint();
        // While the field is empty, super.onDraw shows the normal hint in place. The hint floats
        // only once there is text.
        if (!isFloatingEnabled() || TextUtils.isEmpty(hint) || TextUtils.isEmpty(getText())) {
            return;
        }
        // Copying the text paint keeps the typeface and other settings. Only the colour and size
        // differ.
        mFloatingHintPaint.set(getPaint());
        mFloatingHintPaint.setColor(getCurrentHintTextColor());
        mFloatingHintPaint.setTextSize(getTextSize() * HINT_SCALE);
        // Adding the scroll offset keeps the hint still while the text scrolls sideways. The
        // baseline falls inside the reserved top band.
        canvas.drawText(hint.toString(), getCompoundPaddingLeft() + getScrollX(),
                getPaddingTop() + mFloatingHintPaint.getTextSize(), mFloatingHintPaint);
    }
}
