/*
 * Text view that picks the largest pixel text size within a configured range at which its widest
 * line still fits the available width, then sets the line count to what fits the height. Resizing
 * runs on every text change and whenever a layout changes the bounds.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.evvinex.caredroid.careapp.R;

public class ScaleTextView extends AppCompatTextView
{
   private final static String TAG = ScaleTextView.class.getSimpleName();

   /**
    * Used as pixel sizes when the scale attributes are absent.
    */
   private static final int DEFAULT_MAX_PX_SIZE = 43;
   private static final int DEFAULT_MIN_PX_SIZE = 31;

   private Paint mTestPaint;

   private int mMinPxSize;
   private int mMaxPxSize;

   public ScaleTextView(Context context)
   {
      super(context);
      init(null);
   }

   public ScaleTextView(Context context, AttributeSet attrs)
   {
      super(context, attrs);
      init(attrs);
   }

   public ScaleTextView(Context context, AttributeSet attrs, int defStyleAttr)
   {
      super(context, attrs, defStyleAttr);
      init(attrs);
   }

   private void init(AttributeSet attrs) {
      // Paint will be used by "measureTextWidth()" method to
      // measure the different size of the content text
      mTestPaint = new Paint();
      // Copies the view's paint, so test measurements use the same typeface and settings while
      // changing the size only on this separate object.
      mTestPaint.set(getPaint());

      final TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.CZScaleTextView);

      if(ta != null) {
         mMinPxSize      = ta.getDimensionPixelSize(R.styleable.CZScaleTextView_scaleFromSize, DEFAULT_MIN_PX_SIZE);
         mMaxPxSize      = ta.getDimensionPixelSize(R.styleable.CZScaleTextView_scaleToSize, DEFAULT_MAX_PX_SIZE);
         ta.recycle();
      }
   }

   /**
    * Determinate width of given text for given size
    * @param text - lines of text
    * @param textSize - size of text
    * @return width in pixels of the widest line
    */
   public float measureTextWidth(String[] text, float textSize) {
      mTestPaint.setTextSize(textSize);

      float width = 0;
      for(final String item : text) {
         final float itemWidth = mTestPaint.measureText(item);
         if(itemWidth > width) {
            width = itemWidth;
         }
      }
      return width;
   }

   /**
    * Auto text resize
    */
   private void rescaleText() {
      final String text = getText().toString();
      final int availableWidth= getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
      final int availableHeight = getMeasuredHeight() - getPaddingBottom() - getPaddingTop();
      // Before the first measure the width is zero, so calls made during construction return here.
      if(availableWidth > 0 && !TextUtils.isEmpty(text)) {
         final String[] items = text.split("\n");

         float min = mMinPxSize;
         float max = mMaxPxSize;

         // Bisection: with the default range 31 to 43 the first probe is 37; if the widest line is
         // narrower than the width, min becomes 37, otherwise max does, until the gap is at most
         // 0.5.
         while (max - min > 0.5f) {
            // determinate center point
            final float size = (min + max) / 2;

            // determinate text width at center point
            final float currentWidth = measureTextWidth(items, size);

            // check current width is lesser or higher the available width
            if (availableWidth <= currentWidth) {
               max = size;
            } else {
               min = size;
            }
         }
         // min is the largest probed size that fit, or the configured lower bound when no probe
         // fit.
         setTextSize(TypedValue.COMPLEX_UNIT_PX, min);

         // Integer division: 100 px of height with 40 px lines gives 2 lines, and a result of 0 is
         // raised to 1.
         final int lines = availableHeight / getLineHeight();
         setLines(lines > 0 ? lines : 1);
      }
   }

   @Override
   protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
      super.onLayout(changed, left, top, right, bottom);

      if(changed) {
         rescaleText();
      }
   }

   @Override
   protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
   {
      rescaleText();

      invalidate();
   }
}
