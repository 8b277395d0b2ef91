// Stand-in for the Microblink scanning SDK (not served by any registry): draws the scanning frame of a card.
package com.microblink.geometry.quadDrawers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.microblink.secured.OrientationQuadTransformer;

public class CardQuadDrawer {
    private final OrientationQuadTransformer mQuadTransformer;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CardQuadDrawer(OrientationQuadTransformer quadTransformer, Context context) {
        mQuadTransformer = quadTransformer;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4f * context.getResources().getDisplayMetrics().density);
        mPaint.setColor(Color.WHITE);
    }

    public OrientationQuadTransformer getQuadTransformer() {
        return mQuadTransformer;
    }

    public void draw(Canvas canvas, RectF frame) {
        canvas.drawRoundRect(frame, 12f, 12f, mPaint);
    }
}
