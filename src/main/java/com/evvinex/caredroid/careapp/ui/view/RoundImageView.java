/*
 * Image view that paints a filled anti-aliased circle in one of two colors behind its image. Both
 * colors start as the theme's primary color and may be overridden by XML attributes or by
 * setColor1 and setColor2. The toggle methods pick which color onDraw uses, and every change
 * invalidates the view so it redraws.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;

public class RoundImageView extends ImageView
{
    private final Paint mFirstColorPaint = new Paint();

    private final Paint mSecondColorPaint = new Paint();

    /**
     * True makes onDraw use mFirstColorPaint and false mSecondColorPaint; init sets it to true.
     */
    public boolean mUseFirstColor;

    public RoundImageView(Context context)
    {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        init(context, attrs);
    }

    @TargetApi(21)
    public RoundImageView(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
    {
        super(context, attrs, defStyle, defStyleRes);
        init(context, attrs);
    }

    public void setColor1(int color)
    {
        mFirstColorPaint.setColor(color);
        invalidate();
    }

    public void setColor2(int color)
    {
        mSecondColorPaint.setColor(color);
        invalidate();
    }

    public void switchToColor1()
    {
        toggleColor(true);
    }

    public void switchToColor2()
    {
        toggleColor(false);
    }

    public void toggleColor(boolean useFirstColor)
    {
        mUseFirstColor = useFirstColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // The circle is centered with a radius of half the canvas width and is drawn before
        // super.onDraw, so the image appears on top of it.
        canvas.drawCircle(canvas.getWidth() / 2f, canvas.getHeight() / 2f, canvas.getWidth() / 2f, (mUseFirstColor ? mFirstColorPaint : mSecondColorPaint));
        super.onDraw(canvas);
    }

    private void init(Context context, AttributeSet attrs) {
        // Runs before the CareDroidTheme.getInstance calls below, which read the primary color for
        // both paints.
        CareDroidTheme.createInstanceForEditMode(this);

        mUseFirstColor = true;

        mFirstColorPaint.setAntiAlias(true);
        mFirstColorPaint.setColor(CareDroidTheme.getInstance().getPrimaryColor());

        mSecondColorPaint.setAntiAlias(true);
        mSecondColorPaint.setColor(CareDroidTheme.getInstance().getPrimaryColor());

        // Clears the will-not-draw flag so onDraw runs and paints the circle.
        setWillNotDraw(false);

        if (attrs != null) {
            final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
            if (array != null) {
                int color1 = array.getColor(R.styleable.RoundImageView_rivFirstColor, Color.TRANSPARENT);
                // Transparent is the default here, so an attribute that is left out, or set to
                // transparent, keeps the theme color.
                if (color1 != Color.TRANSPARENT) {
                    mFirstColorPaint.setColor(color1);
                }
                int color2 = array.getColor(R.styleable.RoundImageView_rivSecondColor, Color.TRANSPARENT);
                if (color2 != Color.TRANSPARENT) {
                    mSecondColorPaint.setColor(color2);
                }
                // The avatar attribute is the image resource; 0 means none.
                int drawable = array.getResourceId(R.styleable.RoundImageView_rivAvatar, 0);
                if (drawable != 0) {
                    setImageResource(drawable);
                }
                // Returns the typed array after all three attributes have been read.
                array.recycle();
            }
        }
    }
}
