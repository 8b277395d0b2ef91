/*
 * Circular button whose whole look is a layered background built in code. The layers are a shadow
 * drawable, a fill that switches between the normal and pressed colors, faint edge strokes with a
 * highlight, and a tinted icon inset at the circle's center. Attributes are read once in init; the
 * size and color setters recompute the geometry and rebuild the background through
 * updateBackground. onMeasure forces a square the size of the circle plus its shadow margin.
 * Clicks on the button, and on an optional label TextView kept as a view tag, reach one listener
 * with the button as the source.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class QuickReturnButton extends ImageButton implements View.OnClickListener {

    /**
     * Source-only annotation that lets lint check that int values passed to setSize or returned by
     * getSize are one of the three constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({SIZE_NORMAL, SIZE_MEDIUM, SIZE_SMALL})
    public @interface SIZE {
    }

    public static final int SIZE_NORMAL = 0;
    public static final int SIZE_MEDIUM = 1;
    public static final int SIZE_SMALL = 2;

    private static final int HALF_TRANSPARENT_WHITE = Color.argb(128, 255, 255, 255);

    private static final int HALF_TRANSPARENT_BLACK = Color.argb(128, 0, 0, 0);

    /**
     * Circle diameter in pixels for the current size; mDrawableSize adds the shadow radius on both
     * sides and sets both the measured size and every layer bitmap's size.
     */
    private float mCircleSize;
    private float mShadowRadius;
    private float mShadowOffset;
    private int mDrawableSize;

    int mColorNormal;
    int mColorPressed;
    int mIconColorFilter;
    String mTitle;
    private int mSize;
    @DrawableRes
    private int mIcon;

    private View.OnClickListener mOnClickListener;

    private Paint mPaint = new Paint();

    public QuickReturnButton(final Context context) {
        this(context, null);
    }

    public QuickReturnButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public QuickReturnButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public QuickReturnButton(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(final Context context, final AttributeSet attrs) {
        // Runs before CareDroidTheme.getInstance() is read for the default normal color below.
        CareDroidTheme.createInstanceForEditMode(this);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.QuickReturnButton, 0, 0);

        if (a != null) {
            mColorNormal = a.getColor(R.styleable.QuickReturnButton_colorNormal, CareDroidTheme.getInstance().getAccentColor());
            // Without a pressed color in XML, it is derived from the normal color by
            // ViewUtils.darkenColor with factor 0.8.
            mColorPressed = a.getColor(R.styleable.QuickReturnButton_colorPressed, ViewUtils.darkenColor(mColorNormal, 0.8f, false));
            // The default 0 is a fully transparent color, which under SRC_ATOP leaves the icon's
            // own colors unchanged.
            mIconColorFilter = a.getColor(R.styleable.QuickReturnButton_iconColorFilter, 0);
            mSize = a.getInt(R.styleable.QuickReturnButton_quickReturnButtonSize, SIZE_NORMAL);
            mIcon = a.getResourceId(R.styleable.QuickReturnButton_quickReturnButtonIcon, 0);
            mTitle = a.getString(R.styleable.QuickReturnButton_quickReturnButtonTitle);
            a.recycle();
        }

        // The shadow sizes must be read before updateSize, which adds the shadow radius into
        // mDrawableSize, and before updateBackground, which positions the circle with them.
        mShadowRadius = getDimension(R.dimen.fab_shadow_radius);
        mShadowOffset = getDimension(R.dimen.fab_shadow_offset);

        updateSize();
        updateBackground();
    }

    private void updateSize() {
        // A value from XML outside the three constants matches no case and leaves mCircleSize as
        // it was, which is 0 on the first call.
        switch (mSize) {
            case SIZE_NORMAL:
                mCircleSize = getDimension(R.dimen.quick_return_bottom_content_bton_normal);
                break;
            case SIZE_MEDIUM:
                mCircleSize = getDimension(R.dimen.quick_return_bottom_content_bton_medium);
                break;
            case SIZE_SMALL:
                mCircleSize = getDimension(R.dimen.quick_return_bottom_content_bton_small);
                break;
        }
        // Example: a 56 px circle with a 3 px shadow radius gives 56 + 2 * 3 = 62 px.
        mDrawableSize = (int) (mCircleSize + 2 * mShadowRadius);
    }

    @SIZE
    public int getSize() {
        return mSize;
    }

    /**
     * @param size Caller must only use size constants defined above.
     * @throws IllegalArgumentException if size is not one of values defined above
     */
    public void setSize(@SIZE final int size) {
        if (size != SIZE_NORMAL && size != SIZE_MEDIUM && size != SIZE_SMALL) {
            throw new IllegalArgumentException("Use @SIZE constants only!");
        }
        if (mSize != size) {
            mSize = size;
            updateSize();
            updateBackground();
        }
    }

    public void setIcon(@DrawableRes final int icon) {
        if (mIcon != icon) {
            this.mIcon = icon;
            updateBackground();
        }
    }

    public int getColorNormal() {
        return mColorNormal;
    }

    public void setColorNormal(final int color) {
        if (mColorNormal != color) {
            mColorNormal = color;
            // Changing the normal color overwrites any custom pressed color, so setColorPressed
            // must be called after this to keep one.
            mColorPressed = ViewUtils.darkenColor(mColorNormal, 0.8f, false);
            updateBackground();
        }
    }

    public void setColorNormalResId(@ColorRes int colorNormal) {
        setColorNormal(getColor(colorNormal));
    }

    public int getColorPressed() {
        return mColorPressed;
    }

    public void setColorPressed(int color) {
        if (mColorPressed != color) {
            mColorPressed = color;
            updateBackground();
        }
    }

    public void setColorPressedResId(@ColorRes int colorPressed) {
        setColorPressed(getColor(colorPressed));
    }

    int getColor(@ColorRes int id) {
        return getResources().getColor(id);
    }

    float getDimension(@DimenRes int id) {
        return getResources().getDimension(id);
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
        // Without a TextView stored under this tag, only mTitle changes.
        final TextView labelView = (TextView) getTag(R.id.quick_return_expand_menu_label);
        if (labelView != null) {
            labelView.setText(title);
        }
    }


    public void setOnButtonClickListener(final OnClickListener listener) {
        // Both the button and its tagged label route to onClick, so the label must be tagged
        // before this call for its clicks to be forwarded.
        setOnClickListener(this);
        final TextView labelView = (TextView) getTag(R.id.quick_return_expand_menu_label);
        if (labelView != null) {
            labelView.setOnClickListener(this);
        }
        mOnClickListener = listener;
    }

    @Override
    public void onClick(final View v) {
        if (mOnClickListener != null) {
            // Reports this button as the source even when the click came from the label.
            mOnClickListener.onClick(this);
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Overrides what super measured, so the view is always a square of mDrawableSize whatever
        // the measure specs ask for.
        setMeasuredDimension(mDrawableSize, mDrawableSize);
    }

    void updateBackground() {
        float left = mShadowRadius;
        // Raising the circle by the shadow offset leaves a margin of radius minus offset above it
        // and radius plus offset below it.
        float top = mShadowRadius - mShadowOffset;
        final RectF circleRect = new RectF(left, top, left + mCircleSize, top + mCircleSize);

        final Drawable icon = getIconDrawable();

        // The layer order is shadow, fill, strokes, icon; setLayerInset below addresses the icon
        // as index 3, so inserting a layer means updating that index.
        final LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{
            getResources().getDrawable(mSize == SIZE_SMALL ? R.drawable.quick_return_bton_shadow_small : R.drawable.quick_return_bton_shadow_normal),
            createFillDrawable(circleRect),
            createStrokesDrawable(circleRect),
            icon
        });

        // Both axes use the icon's intrinsic height, which centers square icons. Example: a circle
        // of 56, shadow radius 3, offset 1 and an icon of 24 give an icon offset of 16, side
        // insets of 19, a top inset of 18 and a bottom inset of 20; 18 + 24 + 20 = 62 matches the
        // drawable size.
        float iconOffset = (mCircleSize - icon.getIntrinsicHeight()) / 2f;
        int iconInsetHorizontal = (int) (mShadowRadius + iconOffset);
        int iconInsetVertical = (int) (top + iconOffset);
        layerDrawable.setLayerInset(3, iconInsetHorizontal, iconInsetVertical, iconInsetHorizontal, (int) (iconOffset + (mShadowRadius + mShadowOffset)));
        ViewUtils.setBackgroundCompat(this, layerDrawable);
    }

    Drawable getIconDrawable() {
        Drawable drawable;
        if (mIcon != 0) {
            // mutate() keeps the color filter on this copy instead of on every user of the same
            // resource.
            drawable = getResources().getDrawable(mIcon).mutate();
            drawable.setColorFilter(mIconColorFilter, PorterDuff.Mode.SRC_ATOP);
        } else {
            // A transparent placeholder keeps the icon layer present, so the inset at index 3
            // still applies.
            drawable = new ColorDrawable(Color.TRANSPARENT);
        }
        return drawable;
    }

    @NonNull
    private StateListDrawable createFillDrawable(final RectF circleRect) {
        final StateListDrawable drawable = new StateListDrawable();
        // The pressed entry must come first: a state list uses its first matching entry, and the
        // empty state set matches every state.
        drawable.addState(new int[]{android.R.attr.state_pressed}, createCircleDrawable(circleRect, mColorPressed));
        drawable.addState(new int[]{}, createCircleDrawable(circleRect, mColorNormal));
        return drawable;
    }

    private Drawable createCircleDrawable(final RectF circleRect, final int color) {
        // The bitmap spans the whole drawable, not just the circle, so the circle's coordinates
        // line up with the other layers.
        Bitmap bitmap = Bitmap.createBitmap(mDrawableSize, mDrawableSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);

        canvas.drawOval(circleRect, paint);

        return new BitmapDrawable(getResources(), bitmap);
    }

    private Drawable createStrokesDrawable(final RectF circleRect) {
        Bitmap bitmap = Bitmap.createBitmap(mDrawableSize, mDrawableSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        final float strokeWidth = getDimension(R.dimen.fab_stroke_width);
        final float halfStrokeWidth = strokeWidth / 2f;

        // Strokes are centred on their oval, so the outer ring, half a stroke outside the circle's
        // edge, paints just outside the fill, and the inner ring, half a stroke inside the edge,
        // paints just inside it.
        final RectF outerRect = new RectF(
            circleRect.left - halfStrokeWidth,
            circleRect.top - halfStrokeWidth,
            circleRect.right + halfStrokeWidth,
            circleRect.bottom + halfStrokeWidth);
        final RectF innerRect = new RectF(
            circleRect.left + halfStrokeWidth,
            circleRect.top + halfStrokeWidth,
            circleRect.right - halfStrokeWidth,
            circleRect.bottom - halfStrokeWidth);

        mPaint.setAntiAlias(true);

        mPaint.setStrokeWidth(strokeWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.BLACK);
        // Alpha is set after setColor because setColor also replaces the alpha; 0.02 becomes 5 out
        // of 255.
        mPaint.setAlpha(opacityToAlpha(0.02f));
        canvas.drawOval(outerRect, mPaint);

        // Darkening gradient from transparent at the top to half-transparent black at 80% of the
        // height and black at the bottom, painted over the inner ring at alpha 10.
        mPaint.setShader(new LinearGradient(
            innerRect.centerX(),
            innerRect.top,
            innerRect.centerX(),
            innerRect.bottom,
            new int[]{
                Color.TRANSPARENT,
                HALF_TRANSPARENT_BLACK,
                Color.BLACK,
            },
            new float[]{0f, 0.8f, 1f},
            Shader.TileMode.CLAMP));
        mPaint.setAlpha(opacityToAlpha(0.04f));
        canvas.drawOval(innerRect, mPaint);

        // Highlight gradient from white at the top, through half-transparent white at 20% of the
        // height, to transparent at the bottom, painted at alpha 204.
        mPaint.setShader(new LinearGradient(
            innerRect.centerX(),
            innerRect.top,
            innerRect.centerX(),
            innerRect.bottom,
            new int[]{
                Color.WHITE,
                HALF_TRANSPARENT_WHITE,
                Color.TRANSPARENT,
            },
            new float[]{0f, 0.2f, 1f},
            Shader.TileMode.CLAMP));
        mPaint.setAlpha(opacityToAlpha(0.8f));
        canvas.drawOval(innerRect, mPaint);

        return new BitmapDrawable(getResources(), bitmap);
    }

    public int getDrawableSize() {
        return mDrawableSize;
    }

    private int opacityToAlpha(float opacity) {
        // Truncates toward zero, so 0.04 gives 10 (from 10.2) and 0.8 gives 204.
        return (int) (255f * opacity);
    }
}
