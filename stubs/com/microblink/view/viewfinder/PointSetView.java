// Stand-in for the Microblink scanning SDK (not served by any registry): draws the points a detector found.
package com.microblink.view.viewfinder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.microblink.detectors.points.PointsDetectorResult;
import com.microblink.geometry.Point;

public class PointSetView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PointsDetectorResult mResult;
    private int mHostActivityOrientation;

    public PointSetView(Context context, AttributeSet attrs, int hostActivityOrientation) {
        super(context, attrs);
        mHostActivityOrientation = hostActivityOrientation;
        mPaint.setColor(Color.GREEN);
    }

    public void setHostActivityOrientation(int orientation) {
        mHostActivityOrientation = orientation;
    }

    public void setPointsDetectionResult(PointsDetectorResult result) {
        mResult = result;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mResult != null && mResult.getPoints() != null) {
            for (Point point : mResult.getPoints()) {
                canvas.drawCircle(point.getX(), point.getY(), 6f, mPaint);
            }
        }
    }
}
