/*
 * A QuickReturnButton whose icon is fixed. setIcon is refused with an exception, and
 * getIconDrawable always builds the edit drawable tinted white.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;

import com.evvinex.caredroid.careapp.R;

/**
 * Quick return button that always shows the edit icon.
 */
public class QuickReturnEditButton extends QuickReturnButton {

    public QuickReturnEditButton(final Context context) {
        this(context, null);
    }

    public QuickReturnEditButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickReturnEditButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setIcon(@DrawableRes final int icon) {
        throw new UnsupportedOperationException("The edit button always shows the edit icon");
    }

    @Override
    Drawable getIconDrawable() {
        final Drawable drawable = getResources().getDrawable(R.drawable.ic_quick_return_edit);
        // mutate() gives this drawable its own state, so the color filter does not spread to other
        // drawables loaded from the same resource.
        drawable.mutate().setColorFilter(getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }
}
