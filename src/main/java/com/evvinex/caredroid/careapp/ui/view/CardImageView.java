/*
 * Scales an image view's height to keep its drawable's aspect ratio at the width the parent
 * offers. Without a drawable it measures as a plain ImageView.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class CardImageView extends ImageView {

    public CardImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public CardImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public CardImageView(final Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final Drawable drawable = getDrawable();

        if (drawable == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            final int intrinsicHeight = drawable.getIntrinsicHeight();
            final int intrinsicWidth = drawable.getIntrinsicWidth();
            // Height per unit of width, for example 300/400 = 0.75 for a 400×300 drawable.
            float ratio = (float) intrinsicHeight / (float) intrinsicWidth;
            // Uses only the offered width size, whatever its mode, and ignores the height spec; a
            // width of 800 with ratio 0.75 gives a height of 600.
            final int width = View.MeasureSpec.getSize(widthMeasureSpec);
            final int height = (int) (ratio * width);
            setMeasuredDimension(width, height);
        }
    }
}
