/*
 * Adds a clear button, shown as the end compound drawable, to the floating-hint field. The view
 * registers itself with the superclass as its own touch listener, focus listener and text watcher.
 * Listeners set from outside are kept as delegates and forwarded to. Each focus, enabled or text
 * change recomputes whether the button shows. A touch on the button is consumed and an up there
 * empties the text, while isValid checks the trimmed text against the input type.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.R;

/**
 * Text field (with a floating hint, see {@link FloatingHintEditText}) that shows a clear button at its end while it has focus and holds text; a tap on the
 * button empties the field.
 */
public class ClearEditText extends FloatingHintEditText implements View.OnTouchListener, View.OnFocusChangeListener, TextWatcher {

    /**
     * Loaded once in init; if it cannot be loaded it stays null and the button never shows.
     */
    private Drawable mClearDrawable;
    private boolean mClearEnabled = true;
    /**
     * Holds outside listeners: the overrides below store them here, since the real listener slots
     * hold this view.
     */
    private View.OnTouchListener mOnTouchListener;
    private View.OnFocusChangeListener mOnFocusChangeListener;

    public ClearEditText(final Context context) {
        super(context);
        init();
    }

    public ClearEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearEditText(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * @return the text of the view without leading and trailing spaces, never null.
     */
    public static String getTrimmedText(final TextView textView) {
        // A null view or null text gives "" rather than throwing.
        if (textView == null || textView.getText() == null) {
            return "";
        }
        return textView.getText().toString().trim();
    }

    private void init() {
        mClearDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_clear_edit_text);
        if (mClearDrawable != null) {
            // setCompoundDrawables, unlike its intrinsic-bounds variant, uses the drawable's
            // existing bounds, so they are set here.
            mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        }
        // super is called to bypass the overrides, which only store delegates, so this view
        // becomes the real listener.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
        updateClearButton();
    }

    /**
     * Checks the text against the kind of the field (an e-mail address or a phone number); other
     * fields and an empty text are valid. An invalid text is marked with an error on the field.
     */
    public boolean isValid() {
        final String text = getTrimmedText();
        if (text.isEmpty()) {
            return true;
        }
        // With TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_EMAIL_ADDRESS the class is text and the
        // variation e-mail, so the e-mail branch runs. The phone test reads the class bits and the
        // e-mail test the variation bits.
        final int inputType = getInputType();
        final int variation = inputType & InputType.TYPE_MASK_VARIATION;
        boolean valid = true;
        if ((inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_PHONE) {
            // An invalid phone number returns false without setting an error on the field.
            valid = Patterns.PHONE.matcher(text).matches();
        } else if (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS) {
            valid = Patterns.EMAIL_ADDRESS.matcher(text).matches();
            if (!valid) {
                setError(getContext().getString(R.string.clear_edit_text_invalid_email));
            }
        }
        return valid;
    }

    public String getTrimmedText() {
        return getTrimmedText(this);
    }

    /**
     * Shows or hides the clear button for good.
     */
    public void setClearEnabled(final boolean enabled) {
        mClearEnabled = enabled;
        updateClearButton();
    }

    @Override
    public void setOnTouchListener(final View.OnTouchListener l) {
        mOnTouchListener = l;
    }

    @Override
    public void setOnFocusChangeListener(final View.OnFocusChangeListener l) {
        mOnFocusChangeListener = l;
    }

    private void updateClearButton() {
        // Losing focus, being disabled or becoming empty each hides the button.
        final boolean visible = mClearEnabled && mClearDrawable != null && isEnabled() && hasFocus()
                && getText() != null && getText().length() > 0;
        final Drawable[] drawables = getCompoundDrawables();
        final Drawable end = visible ? mClearDrawable : null;
        // Index 2 is the right-hand slot. It is replaced only when it changes, keeping the other
        // three drawables.
        if (drawables[2] != end) {
            setCompoundDrawables(drawables[0], drawables[1], end, drawables[3]);
        }
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        final Drawable end = getCompoundDrawables()[2];
        // The hit zone runs from the drawable's width left of the right padding to the edge: width
        // 300, right padding 16 and drawable 48 give x > 236.
        if (end != null && end == mClearDrawable
                && event.getX() > getWidth() - getPaddingRight() - end.getIntrinsicWidth()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setText("");
            }
            // Every event in the zone is consumed, so a down there starts no other handling; only
            // the up clears.
            return true;
        }
        // With no delegate, touches outside the zone return false and the field handles them as
        // usual.
        return mOnTouchListener != null && mOnTouchListener.onTouch(v, event);
    }

    @Override
    public void onFocusChange(final View v, final boolean hasFocus) {
        updateClearButton();
        if (mOnFocusChangeListener != null) {
            mOnFocusChangeListener.onFocusChange(v, hasFocus);
        }
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        // Guards against calls that arrive before init has loaded the drawable.
        if (mClearDrawable != null) {
            updateClearButton();
        }
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        // This serves as the TextWatcher callback and also overrides TextView's own onTextChanged
        // hook of the same signature; the check covers calls made before init has run.
        if (mClearDrawable != null) {
            updateClearButton();
        }
    }

    @Override
    public void afterTextChanged(final Editable s) {
    }
}
