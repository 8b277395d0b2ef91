/*
 * Draws a filled oval in a given color with a single line of white bold text centered on it.
 * setText stores the string and measures its bounds once, and onDraw reuses those bounds to center
 * the text, so setText must be called before the drawable is first drawn.
 */
package com.evvinex.caredroid.careapp.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.Shape;
import android.text.TextPaint;

import com.evvinex.caredroid.careapp.utils.FontUtils;

public class RoundTextDrawable extends ShapeDrawable {
    private final Paint mTextPaint;
    private final int mPrimaryColor;
    private final Rect mTextBounds = new Rect();
    private String mText;

    public RoundTextDrawable(Context context, int primaryColor) {
        super(new OvalShape());

        // Text paint settings
        mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(Color.WHITE);
        // The size is 18 scaled by screen density, so it is 36 pixels at density 2.
        mTextPaint.setTextSize(18.0f*context.getResources().getDisplayMetrics().density);
        mTextPaint.setFakeBoldText(true);
        mTextPaint.setTypeface(FontUtils.loadTypeface(0));

        // Shape properties
        mPrimaryColor = primaryColor;
    }

    public void setText(String text) {
        mText = text;
        mTextPaint.getTextBounds(mText, 0, mText.length(), mTextBounds);
    }

    @Override
    protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
        // Set before the superclass fills the oval, so the shape uses mPrimaryColor whatever color
        // the paint had before.
        paint.setColor(mPrimaryColor);
        super.onDraw(shape, canvas, paint);
        // The y value is the baseline. With a canvas 100 high and text 20 high it is 60, which
        // puts the text roughly between 40 and 60.
        canvas.drawText(
                mText,
                (canvas.getWidth() - mTextBounds.width()) / 2.0f,
                (canvas.getHeight() + mTextBounds.height()) / 2.0f,
                mTextPaint);
    }
}
