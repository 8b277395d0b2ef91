// Stand-in for the Microblink scanning SDK (not served by any registry): draws the areas the camera focuses on.
package com.microblink.secured;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class FocusRectangleView extends View {
    private final Paint mPaint = new Paint();
    private Rect[] mRectangles;

    public FocusRectangleView(Context context) {
        super(context);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.YELLOW);
    }

    public void setRectangles(Rect[] rectangles) {
        mRectangles = rectangles;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mRectangles != null) {
            for (Rect rect : mRectangles) {
                canvas.drawRect(rect, mPaint);
            }
        }
    }
}
