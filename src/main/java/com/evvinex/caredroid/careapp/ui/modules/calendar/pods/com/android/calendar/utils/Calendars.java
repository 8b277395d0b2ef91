package com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.TypedValue;

import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.CalendarController;

/**
 * Time and drawing helpers shared by the calendar views.
 */
public final class Calendars {

    /** Size, in dp, of the today icon. */
    private static final int TODAY_ICON_SIZE_DP = 24;

    private Calendars() {
    }

    /**
     * The time zone the calendar views work in: the device's.
     */
    public static String getTimeZone() {
        return Time.getCurrentTimezone();
    }

    /**
     * Julian day of the given time, in the time's own zone.
     */
    public static int getJulianDay(final Time time) {
        // gmtoff, in seconds, shifts the instant into the time's zone, so the day changes at that
        // zone's midnight.
        return Time.getJulianDay(time.toMillis(true), time.gmtoff);
    }

    /**
     * Minutes since the time's midnight, e.g. 90 for 01:30.
     */
    public static int getMinutes(final Time time) {
        return time.hour * 60 + time.minute;
    }

    /**
     * Index of the lowest bit that is 0, or 64 when every bit is set.
     */
    public static int findFirstZeroBit(final long value) {
        // Inverting turns the lowest 0 into the lowest 1, e.g. 0b1011 gives 2; -1 (all bits set)
        // gives 64.
        return Long.numberOfTrailingZeros(~value);
    }

    /**
     * Flags that tell the delete and edit dialogs what kind of event this is: an occurrence of a
     * recurring series (EXTRA_IS_RECURRING) and a customized occurrence (EXTRA_IS_CUSTOMIZED).
     */
    public static long calculateEventFlags(final CalendarEvent event) {
        // An event that is neither recurring nor customized gets 0.
        long flags = 0L;
        // A null or empty series id counts as not recurring.
        if (!TextUtils.isEmpty(event.getRecurringEventId())) {
            flags |= CalendarController.EXTRA_IS_RECURRING;
        }
        if (event.isCustomizedRecurringEvent()) {
            flags |= CalendarController.EXTRA_IS_CUSTOMIZED;
        }
        return flags;
    }

    public static Drawable buildTodayIcon(final Context context) {
        // Without a colour the icon is drawn in the platform's darker gray.
        return buildTodayIcon(context, android.R.color.darker_gray);
    }

    /**
     * A calendar page icon showing today's day of the month, drawn in the given colour resource.
     */
    public static Drawable buildTodayIcon(final Context context, final int colorResId) {
        // The day is read once, in the device zone, so the number stays fixed for the drawable's
        // life.
        final Time today = new Time(getTimeZone());
        today.setToNow();
        // dp to pixels, truncated: 24 dp at density 2 gives 48 px.
        final int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TODAY_ICON_SIZE_DP,
                context.getResources().getDisplayMetrics());
        return new TodayDrawable(String.valueOf(today.monthDay), context.getResources().getColor(colorResId), size);
    }

    private static final class TodayDrawable extends Drawable {
        private final String mDay;
        private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int mSize;

        TodayDrawable(final String day, final int color, final int size) {
            mDay = day;
            mSize = size;
            mFramePaint.setColor(color);
            mFramePaint.setStyle(Paint.Style.STROKE);
            // A twelfth of the size, at least 1 px: 48 px gives a 4 px frame.
            mFramePaint.setStrokeWidth(Math.max(1f, size / 12f));
            mTextPaint.setColor(color);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            // The text is half the icon's height, 24 px for a 48 px icon.
            mTextPaint.setTextSize(size / 2f);
            mTextPaint.setFakeBoldText(true);
        }

        @Override
        public void draw(final Canvas canvas) {
            final Rect bounds = getBounds();
            // A stroke is centred on its path, so insetting by its width keeps the frame inside
            // the bounds instead of clipped at the edge.
            final float inset = mFramePaint.getStrokeWidth();
            canvas.drawRoundRect(new RectF(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset),
                    inset, inset, mFramePaint);
            // Ascent is negative and descent positive; subtracting their mean puts the glyphs'
            // middle, not their baseline, on the centre.
            final float y = bounds.exactCenterY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
            canvas.drawText(mDay, bounds.exactCenterX(), y, mTextPaint);
        }

        @Override
        public int getIntrinsicWidth() {
            return mSize;
        }

        @Override
        public int getIntrinsicHeight() {
            return mSize;
        }

        @Override
        public void setAlpha(final int alpha) {
            mFramePaint.setAlpha(alpha);
            mTextPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(final ColorFilter colorFilter) {
            mFramePaint.setColorFilter(colorFilter);
            mTextPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Only the frame and the digits are painted; the rest of the bounds stays transparent.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
