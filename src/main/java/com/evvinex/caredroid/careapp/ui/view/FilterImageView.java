/*
 * Tints the image from its view state. On each drawable state change it sets a grey-out filter
 * when disabled, a darkening filter while pressed, and otherwise clears the filter.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * ImageView that darkens its image while pressed and greys it out while disabled.
 */
public class FilterImageView extends AppCompatImageView {

    private static final int PRESSED_FILTER = 0x55000000;
    private static final int DISABLED_FILTER = 0x99FFFFFF;

    public FilterImageView(final Context context) {
        super(context);
    }

    public FilterImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterImageView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Checked first, so a disabled view stays greyed even while pressed.
        if (!isEnabled()) {
            // SRC_ATOP tints only where the image has pixels, leaving transparent areas clear.
            setColorFilter(DISABLED_FILTER, PorterDuff.Mode.SRC_ATOP);
        } else if (isPressed()) {
            setColorFilter(PRESSED_FILTER, PorterDuff.Mode.SRC_ATOP);
        } else {
            clearColorFilter();
        }
    }
}
