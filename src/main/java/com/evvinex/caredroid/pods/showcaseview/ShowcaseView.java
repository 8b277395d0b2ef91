package com.evvinex.caredroid.pods.showcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.annotation.StringRes;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A tip over the whole screen: the screen darkens except for a circle around the target view, with
 * a text that tells what the target does. A tap anywhere hides it. A "single shot" tip is shown
 * once: after it was hidden it never shows again.
 */
public class ShowcaseView extends View {

    private static final String PREFS_NAME = "showcase_internal";
    /**
     * Alpha 0xCC is 204 of 255, about 80 percent black.
     */
    private static final int OVERLAY_COLOR = 0xCC000000;

    private final Activity mActivity;
    private final Paint mOverlayPaint = new Paint();
    private final Paint mErasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final int[] mLocation = new int[2];

    private View mTarget;
    private long mDelay;
    private String mSingleShotId;
    private CharSequence mContentText;
    private boolean mShowing;
    private Bitmap mBitmap;

    private final Runnable mShowRunnable = new Runnable() {
        @Override
        public void run() {
            attach();
        }
    };

    // The tip goes with its target's screen: when the target leaves the window (its fragment's view
    // is destroyed as the menu opens another module), the tip is taken off the decor, not shot.
    // Posted, as the target may leave within the decor's own detach, which walks its children.
    private final OnAttachStateChangeListener mTargetListener = new OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(final View v) {
        }

        @Override
        public void onViewDetachedFromWindow(final View v) {
            // Cleared at once so a pending attach is dropped; the posted removal then skips only
            // if show() was called again meanwhile.
            mShowing = false;
            mActivity.getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    if (!mShowing && getParent() instanceof ViewGroup) {
                        ((ViewGroup) getParent()).removeView(ShowcaseView.this);
                    }
                }
            });
        }
    };

    ShowcaseView(final Activity activity) {
        super(activity);
        mActivity = activity;
        mOverlayPaint.setColor(OVERLAY_COLOR);
        mErasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(18 * activity.getResources().getDisplayMetrics().scaledDensity);
        setClickable(true);
    }

    private SharedPreferences prefs() {
        return mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return true if this single shot tip was already shown and hidden.
     */
    public boolean hasShot() {
        return !TextUtils.isEmpty(mSingleShotId) && prefs().getBoolean(mSingleShotId, false);
    }

    public boolean isShowing() {
        return mShowing;
    }

    /**
     * Shows the tip after the delay, unless it is shown already or it is a single shot already shot.
     */
    public void show() {
        // mShowing is set from show() on, during the delay too, so a second show() does not post
        // twice.
        if (mShowing || hasShot()) {
            return;
        }
        mShowing = true;
        final View content = mActivity.getWindow().getDecorView();
        // Removed first so at most one show is pending.
        content.removeCallbacks(mShowRunnable);
        content.postDelayed(mShowRunnable, mDelay);
    }

    private void attach() {
        // A hide() during the delay, an activity that is finishing, or a view that already has a
        // parent stops the attach.
        if (!mShowing || getParent() != null || mActivity.isFinishing()) {
            return;
        }
        final ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Hides the tip (a single shot tip is then never shown again).
     *
     * @return true if it was showing (or about to show).
     */
    public boolean hide() {
        if (!mShowing) {
            return false;
        }
        // The shot is recorded on hide even when it comes during the delay, before the tip was
        // drawn; the detach path records nothing.
        mShowing = false;
        mActivity.getWindow().getDecorView().removeCallbacks(mShowRunnable);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (!TextUtils.isEmpty(mSingleShotId)) {
            prefs().edit().putBoolean(mSingleShotId, true).apply();
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            hide();
        }
        // Every touch is consumed so the views below get none; the tip hides when the finger
        // lifts.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The bitmap is recycled on detach; onDraw makes a new one if the view is attached again.
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        // Rebuilt only when the view's size changes.
        if (mBitmap == null || mBitmap.getWidth() != getWidth() || mBitmap.getHeight() != getHeight()) {
            mBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        }
        // The hole is cut in a bitmap of its own: CLEAR on the view's canvas would clear more than
        // the overlay.
        final Canvas overlay = new Canvas(mBitmap);
        // The bitmap is reused, so without this clear the translucent fill would stack up each
        // frame, and the hole would fill.
        overlay.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        overlay.drawRect(0, 0, getWidth(), getHeight(), mOverlayPaint);
        float textTop = getHeight() / 3f;
        if (mTarget != null && mTarget.isShown()) {
            // Both positions are in window coordinates; subtracting the view's own offset gives
            // the target's place in this view: a target at y 300 with the view at y 75 is at 225
            // here.
            getLocationInWindow(mLocation);
            final int selfX = mLocation[0];
            final int selfY = mLocation[1];
            mTarget.getLocationInWindow(mLocation);
            final float cx = mLocation[0] - selfX + mTarget.getWidth() / 2f;
            final float cy = mLocation[1] - selfY + mTarget.getHeight() / 2f;
            // Half the target's diagonal is at most 0.707 of its larger side, so 0.75 always
            // circles the whole target: a 96 by 48 target gives a 72 px radius against a 54 px
            // half-diagonal.
            final float radius = Math.max(mTarget.getWidth(), mTarget.getHeight()) * 0.75f;
            overlay.drawCircle(cx, cy, radius, mErasePaint);
            // A target in the lower half puts the text above the circle, a quarter of the height
            // up and never above the top; otherwise below it, one text size down.
            textTop = cy > getHeight() / 2f ? Math.max(0, cy - radius - getHeight() / 4f) : cy + radius + mTextPaint.getTextSize();
        }
        canvas.drawBitmap(mBitmap, 0, 0, null);
        if (!TextUtils.isEmpty(mContentText)) {
            final int margin = (int) (24 * getResources().getDisplayMetrics().density);
            // At least 1, so a view narrower than both margins still gets a positive layout width.
            final StaticLayout layout = new StaticLayout(mContentText, mTextPaint, Math.max(1, getWidth() - 2 * margin),
                    Layout.Alignment.ALIGN_CENTER, 1f, 0f, true);
            canvas.save();
            canvas.translate(margin, textTop);
            layout.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Builds a tip for an activity.
     */
    public static class Builder {

        private final ShowcaseView mShowcaseView;

        public Builder(final Activity activity) {
            mShowcaseView = new ShowcaseView(activity);
        }

        /**
         * The view the tip points at.
         */
        public Builder setTarget(final View target) {
            mShowcaseView.mTarget = target;
            if (target != null) {
                target.addOnAttachStateChangeListener(mShowcaseView.mTargetListener);
            }
            return this;
        }

        /**
         * Time to wait before the tip shows, in milliseconds.
         */
        public Builder setDelay(final long delay) {
            mShowcaseView.mDelay = delay;
            return this;
        }

        /**
         * Shows the tip only once for this id.
         */
        public Builder singleShot(final String id) {
            mShowcaseView.mSingleShotId = id;
            return this;
        }

        public Builder setContentText(@StringRes final int resId) {
            mShowcaseView.mContentText = mShowcaseView.getContext().getText(resId);
            return this;
        }

        public Builder setContentText(final CharSequence text) {
            mShowcaseView.mContentText = text;
            return this;
        }

        /**
         * @return the tip, not shown yet: see {@link ShowcaseView#show()}.
         */
        public ShowcaseView build() {
            return mShowcaseView;
        }
    }
}
