/*
 * Fixed-icon variant of QuickReturnButton that always shows a white-tinted add icon; setIcon
 * throws, so the icon cannot be replaced.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;

import com.evvinex.caredroid.careapp.R;

public class QuickReturnAddButton extends QuickReturnButton {

    public QuickReturnAddButton(final Context context) {
        this(context, null);
    }

    public QuickReturnAddButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickReturnAddButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setIcon(@DrawableRes final int icon) {
        throw new UnsupportedOperationException("Use FloatingActionButton if you want to use custom icon");
    }

    @Override
    Drawable getIconDrawable() {
        // The parent's updateBackground calls this during the parent constructor too, so it must
        // not depend on fields of this class. mutate() keeps the white filter from reaching other
        // users of the same drawable resource.
        final Drawable drawable = getResources().getDrawable(R.drawable.ic_quick_return_add);
        drawable.mutate().setColorFilter(getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }
}
