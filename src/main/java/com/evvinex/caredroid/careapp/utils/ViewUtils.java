/*
 * Static view helpers for an Android UI. They bind strings and cursor columns into TextViews
 * (hiding empty ones), change visibility, alpha and enabled state, show or hide the soft keyboard
 * now or after a Handler delay, and build animators and activity transition bundles. Animation
 * durations read from platform resources are cached in three static fields behind one lock. The
 * nested EditorAnimator singleton fades an editor view in or out while sliding the views laid out
 * below it. Its AnimatorRunner tracks the running set, and its layout-dependent work waits for a
 * global layout pass through SchedulingUtils.
 */
package com.evvinex.caredroid.careapp.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.utils.Formatter;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;

public class ViewUtils {

    // Cached animation durations
    private static final Object lock = new Object();
    /**
     * Zero means the duration has not been read yet. Each getter below fills only its own field,
     * on its first call, while holding lock.
     */
    private static int shortAnimTime = 0;
    private static int mediumAnimTime = 0;
    private static int longAnimTime = 0;

    /**
     * The constructor is private so the class is used only through its static methods.
     */
    private ViewUtils() {
        // Static utility class
    }

    /**
     * Setter to avoid repeating findViewById(id).setText(text) all the time.
     *
     * @param root View in which we need to find the TextView.
     * @param id   Id of the TextView
     * @param text String to set it with.
     */
    public static void setTextById(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /**
     * Attempts to set the given TextView with the given spannable content. If this fails, then an attempt will be made to
     * clean the original plain text content and set it in a pretty but plain way.
     *
     * @param view        The text view to be set.
     * @param spannable   The spannable content to be set in the view.
     * @param originText  The text to be set if the spannable content fails.
     */
    public static void setTextWithFallback(TextView view, String originText, Spanned spannable) {

        // Any exception from setText with the spanned content falls through to a Jsoup parse of
        // originText. That parse keeps only the text nodes, so markup tags are dropped. If it
        // fails as well, originText is set unchanged.
        try {
            // First, attempt to set the spannable content
            view.setText(spannable);
        } catch (Exception firstException) {
            try {
                // If there were any problems setting the spannable content,
                // try to simply sanitize the content and set it as a plain content.
                CharSequence sanitized = Jsoup.parse(originText).text();
                view.setText(sanitized);
            } catch (Exception secondException) {
                // If the content cannot be sanitized, just use the plain content directly
                view.setText(originText);
            }
        }
    }

    /**
     * Writes the needs-volunteer string into the to-do assign TextView found under root.
     */
    public static void showNeedsVolunteerText(View root, int id, int fooId) {

        ((TextView) root.findViewById(R.id.list_item_todo_assign_txt)).setText(R.string.helper_picker_dialog_needs_volunteer);
    }

    /**
     * The journal body TextView found here is passed as the search root for setTextByIdOrHide.
     * findViewById on a view that carries the searched id returns that view itself.
     */
    public static void bindJournalBody(final View rootView, int fooId, final Cursor cursor, final int bodyIndex,
                                       final boolean longBody) {
        // Only fooId and longBody are unused. The text comes from cursor column bodyIndex and
        // always hides when empty.
        setTextByIdOrHide(rootView.findViewById(R.id.list_item_journal_body_txt), R.id.list_item_journal_body_txt, cursor.getString(bodyIndex),
                true);
    }

    /**
     * Looks the TextView up under view and delegates to setTextOrHide. If the id is not found, the
     * null TextView throws there on every branch.
     */
    public static void setTextByIdOrHide(final View view, final int id, final String value, final boolean hideIfEmpty) {
        final TextView textView = (TextView) view.findViewById(id);
        setTextOrHide(textView, value, hideIfEmpty);
    }

    /**
     * A non-empty value is set and the view made visible. An empty or null value with hideIfEmpty
     * sets the view GONE and leaves its old text. An empty value without hideIfEmpty leaves the
     * text untouched and makes the view visible, so an earlier value stays shown.
     */
    public static void setTextOrHide(final TextView textView, final String value, final boolean hideIfEmpty) {
        if (!TextUtils.isEmpty(value)) {
            textView.setText(value);
        } else if (hideIfEmpty) {
            textView.setVisibility(View.GONE);
            return;
        }

        textView.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the given views visible.
     *
     * @param views views to be set visible
     */
    public static void showViews(int ignored, View... views) {
        // Every entry must be non-null; a null element throws after the earlier views have already
        // been changed.
        for (int i = 0; i < views.length; i++) {
            views[i].setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set first view in the list visible/gone.
     *
     * @param visible If true, set visible. If false set gone.
     * @param views   varargs of views to pick from. Only the first view will be affected.
     */
    public static void setFirstVisible(boolean visible, View... views) {
        // Called with no views, this throws ArrayIndexOutOfBoundsException; views after the first
        // are not touched.
        views[0].setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    /**
     * Makes the given views fully transparent.
     */
    public static void zeroAlpha(final float alpha, View... views) {
        // The alpha argument is ignored and 0 is always used.
        for (int i = 0; i < views.length; i++) {
            views[i].setAlpha(0.0f);
        }
    }

    /**
     * Sets the date in the date/clock view from the given cursor column.
     */
    public static void bindDateClockDate(final View rootView, int fooId, Cursor cursor, int epochIndex) {
        // An empty or null column returns early and leaves the date view unchanged, so a
        // previously bound date stays visible.
        String dateString = cursor.getString(epochIndex);
        if (TextUtils.isEmpty(dateString)) {
            return;
        }
        ((TextView) rootView.findViewById(R.id.view_date_clock_date)).setText(Formatter.CZFormatter.getInstance().formatMedDate(dateString));
    }

    /**
     * Sets the time in the date/clock view from the given cursor column.
     */
    public static void bindDateClockTime(final View rootView, int fooId, Cursor cursor, int epochIndex) {
        // Same rule as the date binder: an empty or null column keeps the earlier time text.
        String dateString = cursor.getString(epochIndex);
        if (TextUtils.isEmpty(dateString)) {
            return;
        }
        ((TextView) rootView.findViewById(R.id.view_date_clock_time)).setText(Formatter.CZFormatter.getInstance().formatTime(dateString));
    }

    /**
     * A null view or a null observer is ignored, so callers need not check either one.
     */
    public static void addPreDrawListener(View view, ViewTreeObserver.OnPreDrawListener listener) {
        if (view != null) {
            ViewTreeObserver observer = view.getViewTreeObserver();
            if (observer != null) {
                observer.addOnPreDrawListener(listener);
            }
        }
    }

    /**
     * Removal works only with the same listener instance that was passed to addPreDrawListener. A
     * null view or observer is a no-op.
     */
    public static void removePreDrawListener(View view, ViewTreeObserver.OnPreDrawListener listener) {
        if (view != null) {
            ViewTreeObserver observer = view.getViewTreeObserver();
            if (observer != null) {
                observer.removeOnPreDrawListener(listener);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void enableLayoutTransition(final ViewGroup root) {
        // A new LayoutTransition replaces any transition already set on root.
        final LayoutTransition layoutTransition = new LayoutTransition();
        root.setLayoutTransition(layoutTransition);

        // CHANGING animates size changes that are not caused by adding or removing children. It is
        // enabled only when PlatformUtils.hasJellyBean reports support, since enableTransitionType
        // needs that level.
        if (PlatformUtils.hasJellyBean()) {
            layoutTransition.enableTransitionType(LayoutTransition.CHANGING);
        }
    }

    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void setBackgroundCompat(View v, Drawable background) {
        // setBackground exists only from Jelly Bean, so older platforms use the deprecated
        // setBackgroundDrawable, which has the same effect.
        if (PlatformUtils.hasJellyBean()) {
            v.setBackground(background);
        } else {
            v.setBackgroundDrawable(background);
        }
    }

    /**
     * Fills the caller's rect with left, top, right and bottom relative to the view's parent, then
     * returns it, so one RectF can be reused without allocating.
     */
    public static RectF copyBoundsF(View view, RectF tempRect) {
        tempRect.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        return tempRect;
    }

    /**
     * Integer version of copyBoundsF, with the same parent-relative coordinates.
     */
    public static Rect copyBounds(View view, Rect tempRect) {
        tempRect.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        return tempRect;
    }

    /**
     * The new activity scales up from the clicked view's whole area, given as origin 0,0 plus its
     * width and height in the view's own coordinates.
     */
    public static Bundle makeScaleUpOptions(View clickedView) {
        ActivityOptionsCompat options =
                ActivityOptionsCompat.makeScaleUpAnimation(clickedView, 0, 0, clickedView.getWidth(), clickedView.getHeight());
        return options.toBundle();
    }

    /**
     * sharedName has to match the transition name of the shared view in the started activity.
     */
    public static Bundle makeSceneTransitionOptions(Activity activity, View clickedView, String sharedName) {
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, clickedView, sharedName);
        return options.toBundle();
    }

    /**
     * The cast to T is erased, so a wrong T throws ClassCastException at the caller's assignment
     * rather than inside this method.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View root, int id) {
        return (T) root.findViewById(id);
    }

    /**
     * A null column value clears the TextView, since TextView treats null text as empty.
     */
    public static void bindText(View root, int id, Cursor cursor, int index) {
        final String value = cursor.getString(index);
        ((TextView) root.findViewById(id)).setText(value);
    }

    public static void setVisibilityById(View root, int id, int visibility) {
        // findView infers View here, so no cast is needed; an id missing under root throws
        // NullPointerException.
        findView(root, id).setVisibility(visibility);
    }

    @TargetApi(11)
    public static void useSoftwareLayer(View view) {
        // setLayerType exists from API 11, so earlier platforms and a null view return without
        // change.
        if (!PlatformUtils.hasHoneycomb() || view == null) {
            // Nothing to do before Honeycomb or without a view
            return;
        }

        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @SuppressLint("NewApi")
    public static void hideKeyboard(Context context, EditText editText, boolean finish) {
        // A null context returns early, and a null editText does nothing either.
        if (context == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (editText != null) {
            // Hiding uses editText's window token, so the keyboard is hidden for that whole
            // window.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Shows the soft keyboard for {@code container} if {@code show} is {@code true} and hides it from
     * {@code container}'s window if {@code show} is {@code false}.
     */
    @SuppressLint("NewApi")
    public static void setKeyboardVisible(Context context, View container, boolean show) {
        if (context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Hiding uses the container's window token, so any attached view in the window works.
        // Showing asks for the keyboard on behalf of container itself.
        if (container != null) {
            if (!show) {
                imm.hideSoftInputFromWindow(container.getWindowToken(), 0);
            } else {
                imm.showSoftInput(container, 0);
            }
        }
    }

    public static void hideKeyboardDelayed(final Activity activity) {
        // Shorthand for hideKeyboardAfter with a 300 ms delay.
        hideKeyboardAfter(activity, 300);
    }

    public static void showKeyboardDelayed(final Context context, final View view) {

        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, normally the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (context != null && view != null) {

                    // Focus is cleared and then requested so that view takes focus before the
                    // keyboard is toggled. toggleSoftInput flips the current state, so a keyboard
                    // already showing would be hidden.
                    view.clearFocus();
                    view.requestFocus();

                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                }
            }
        }, 200);

    }

    public static void hideKeyboardAfter(final Activity activity, final int delay) {

        // Posted through a Handler on the calling thread's Looper, like showKeyboardDelayed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The activity may have lost its window before the delay ends. The decor view's
                // token hides the keyboard whichever view holds focus.
                if (activity != null && activity.getWindow() != null) {
                    setKeyboardVisible(activity, activity.getWindow().getDecorView(), false);
                }
            }
        }, delay);

    }

    /**
     * Generate a value suitable for use in {@link View#setId(int)}.
     * This value will not collide with ID values generated at build time by aapt for R.id.
     *
     * @return a generated ID value
     */
    public static int generateViewId() {
        // This is a lock-free loop. It reads the counter, computes the next value and retries
        // whenever compareAndSet loses to another thread, so concurrent callers get distinct
        // values. Example: a stored 0x00FFFFFF is returned, and 1 is stored for the next caller.
        for (; ; ) {
            final int result = PlatformUtils.sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (PlatformUtils.sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    public static void scrollToBottomDelayed(final ScrollView view) {
        if (view != null) {
            // The scroll is queued on the view and runs 100 ms later rather than now; FOCUS_DOWN
            // scrolls to the end of the content.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.fullScroll(View.FOCUS_DOWN);
                }
            }, 100);
        }
    }

    public static Drawable getSelectableBackground(Context context) {
        Drawable background = null;
        // Resolves selectableItemBackground from the context's theme. The result is null if the
        // attribute yields no drawable.
        final TypedArray ta = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
        if (ta != null) {
            background = ta.getDrawable(0);
            // The TypedArray is recycled only after the drawable has been read from it.
            ta.recycle();
        }
        return background;
    }

    public static int getShortAnimTime(Context context) {
        // The lock makes the check and the fill one step across threads. The context is used only
        // on the first call; later calls return the cached value whichever context they pass.
        synchronized (lock) {
            if (shortAnimTime == 0) {
                shortAnimTime = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
            }
            return shortAnimTime;
        }
    }

    public static int getMediumAnimTime(Context context) {
        synchronized (lock) {
            if (mediumAnimTime == 0) {
                mediumAnimTime = context.getResources().getInteger(android.R.integer.config_mediumAnimTime);
            }
            return mediumAnimTime;
        }
    }

    public static int getLongAnimTime(Context context) {
        synchronized (lock) {
            if (longAnimTime == 0) {
                longAnimTime = context.getResources().getInteger(android.R.integer.config_longAnimTime);
            }
            return longAnimTime;
        }
    }

    public static int getSlowAnimTime(Context context, int baseTime) {
        // Twice the platform's long time, e.g. 1000 ms when config_longAnimTime is 500.
        return 2 * getLongAnimTime(context);
    }

    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // The cast truncates. For example, 10 dp at density 1.5 gives 15 px, while 3 dp at density
        // 1.33 gives 3.99 and so 3 px.
        return (int) (dp * density);
    }

    public static ValueAnimator animateTranslationY(final View view, int durationMs, int startPx, int endPx) {
        // The animator is returned unstarted. Each frame casts the animated Integer and applies it
        // as translationY, so the view moves in whole pixels.
        final ValueAnimator animator = ValueAnimator.ofInt(startPx, endPx);
        animator.setDuration(durationMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                view.setTranslationY(value);
            }
        });
        return animator;
    }

    public static RotateAnimation createRotateInAnimation(int duration) {
        // Turns from 180 to 360 degrees about the view's centre. setFillAfter keeps the final
        // angle once it ends.
        final RotateAnimation animation = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setFillAfter(true);
        animation.setDuration(duration);
        return animation;
    }

    public static RotateAnimation createRotateOutAnimation(int duration) {
        // The reverse of createRotateInAnimation, ending and staying at 180 degrees.
        final RotateAnimation animation = new RotateAnimation(360, 180, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setFillAfter(true);
        animation.setDuration(duration);
        return animation;
    }

    /**
     * Creates a fading in {@link android.animation.ObjectAnimator} for the given {@link android.view.View}.
     *
     * @param view the view hit by the animation
     * @return the initialized animator
     */
    public static ObjectAnimator fadeInAnimator(final View view) {
        // Fades to 0.9 rather than to full opacity. The animator is returned unstarted with a
        // fixed 150 ms duration.
        return ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 0.9f).setDuration(150);
    }

    /**
     * Creates a fading out {@link android.animation.ObjectAnimator} for the given {@link android.view.View}.
     *
     * @param view the view hit by the animation
     * @return the initialized animator
     */
    public static ObjectAnimator fadeOutAnimator(final View view) {
        // Starts from 0.9, matching the end value of fadeInAnimator, and is returned unstarted.
        return ObjectAnimator.ofFloat(view, View.ALPHA, 0.9f, 0f).setDuration(150);
    }

    /**
     * Creates an animation that fades, moves and rotates the given view away.
     *
     * @param view      the view on which to apply the transformation
     * @param onOutDone the runnable run once the animation ends or is cancelled
     */
    public static AnimatorSet animateFlyOut(final View view, final float targetX, final float targetY, final long flyingDur,
                                            final Runnable onOutDone) {
        float dx = view.getX();
        float dy = view.getY();
        final float rotation = 45.0f;

        float elementWidth = view.getWidth();
        float elementHeight = view.getWidth();
        float thresh = 100.0f;
        long dynamicDuration = 0;
        // The loop steps from the view's current x and y until the point leaves a box reaching one
        // view size plus 100 px on each side of the origin. Example: x 50, y 30, width 200 gives a
        // box from -300 to 300. Each step subtracts 100 from x, adds 4.5 to y and 23 ms, so four
        // steps give x -350, y 48 and 92 ms. A start already outside the box gives duration 0.
        RectF deadZone = new RectF(0 - elementWidth - thresh, 0 - elementHeight - thresh, elementWidth + thresh, elementHeight
                + thresh);

        // Step the target position until it leaves the zone, growing the duration with each step
        while (deadZone.contains(dx, dy)) {
            dx += -100.0f;
            dy += 4.5f;
            dynamicDuration += 23;
        }

        // A hardware layer lets alpha, translation and rotation animate from a cached texture
        // instead of redrawing the view's content.
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(dynamicDuration);
        animSet.setInterpolator(new AccelerateInterpolator());

        // All four properties animate together from their current values. The final dx and dy
        // become the translationX and translationY targets, rotation ends at 45 degrees and alpha
        // at 0.75.
        animSet.playTogether(
                ObjectAnimator.ofFloat(view, View.ALPHA, 0.75f),
                ObjectAnimator.ofFloat(view, View.TRANSLATION_X, dx),
                ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, dy),
                ObjectAnimator.ofFloat(view, View.ROTATION, Math.copySign(rotation, rotation)));

        // Cancel is routed to the same handler, so onOutDone runs whether the set finishes or is
        // cancelled. onOutDone must be non-null.
        animSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(final Animator animation) {
                onOutDone.run();
            }

            @Override
            public void onAnimationCancel(final Animator animation) {
                onAnimationEnd(animation);
            }
        });

        return animSet;
    }

    public static Animation createBlinkAnimation(int numberOfBlink) {
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(50);
        fadeIn.setStartOffset(20);
        fadeIn.setRepeatMode(Animation.REVERSE);
        // The repeat count is the number of blinks minus one, because the first run is not a
        // repeat; with REVERSE, runs alternate 0 to 1 and 1 to 0. Example: 3 gives repeatCount 2,
        // i.e. in, out, in. A value of 0 or less gives -1, which is Animation.INFINITE.
        fadeIn.setRepeatCount(Math.max(numberOfBlink, 0) - 1);
        return fadeIn;
    }

    public static int darkenColor(int color, float factor, boolean keepSame) {
        final float darkenRatio = 0.8f;
        // Alpha is kept and each RGB channel is scaled by 0.8 with rounding. For example,
        // 0xFF808080 (128 per channel) becomes 102 per channel, 0xFF666666.
        return Color.argb(Color.alpha(color), Math.round(Color.red(color) * darkenRatio), Math.round(Color.green(color)
                * darkenRatio), Math.round(Color.blue(color) * darkenRatio));
    }

    /**
     * Clears and requests the focus of the given view after a short delay.
     */
    public static void refocusDelayed(final View view) {
        if (view != null) {
            // The Handler runs on the caller's thread. After 500 ms focus is cleared and requested
            // again, so the view takes focus afresh.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.clearFocus();
                    view.requestFocus();
                }
            }, 500);
        }
    }

    /**
     * A single shared instance. Its runner tracks the most recently started AnimatorSet, and hide,
     * remove and animateIn end that set before starting their own.
     */
    public static class EditorAnimator {

        private static EditorAnimator instance = new EditorAnimator();

        /**
         * Package-visible so the runnables in this package can play their sets through the same
         * runner.
         */
        AnimatorRunner runner = new AnimatorRunner();

        static int getRelativeTop(EditorAnimator animator, View view, ViewGroup container) {
            int[] location = new int[2];
            int[] containerLocation = new int[2];
            container.getLocationOnScreen(containerLocation);
            view.getLocationOnScreen(location);
            // Gives how far view's top sits below container's top, measured in screen coordinates.
            return location[1] - containerLocation[1];
        }

        static void addTranslationToZeroAnimators(List<Animator> animators, List<View> views, float start, float end, int startDelay,
                                int duration) {
            // Delegates to addTranslationAnimators with an end value of 0, no start delay and 200
            // ms.
            addTranslationAnimators(animators, views, start, 0.0f, 0, 200);
        }

        static ScrollView getParentScrollView(View view) {
            // Walks up the parents until it finds a ScrollView. Reaching a parent that is not a
            // View, such as the view root or null, throws IllegalArgumentException.
            while (true) {
                ViewParent parent = view.getParent();
                if (parent instanceof ScrollView) {
                    return (ScrollView) parent;
                }
                if (!(parent instanceof View)) {
                    throw new IllegalArgumentException("The editor should be contained inside a ScrollView.");
                }
                view = (View) parent;
            }
        }

        public static EditorAnimator getInstance() {
            return instance;
        }

        private EditorAnimator() {
            // Singleton class
        }

        public final void hide(final View view) {
            // Fades the view out and leaves it in the hierarchy as GONE.
            animateOut(view, false);
        }

        public final void remove(final View view) {
            // Fades the view out and then detaches it from its parent.
            animateOut(view, true);
        }

        private void animateOut(final View view, final boolean removeView) {
            // Finish any running animation
            runner.cancelCurrent();

            // Siblings are captured before anything moves. They slide up by the view's height over
            // 200 ms after a 100 ms delay, while the view fades over 200 ms.
            int viewHeight = view.getHeight();
            final List<View> siblings = getSiblingsBelow(view);

            List<Animator> animators = new ArrayList<Animator>();

            // Fade out the view
            final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f);
            alphaAnimator.setDuration(200);
            animators.add(alphaAnimator);

            // Translate all siblings in the same column
            addTranslationAnimators(animators, siblings, 0, -viewHeight, 100, 200);

            // On end the siblings return to translation 0. By then the view is removed or GONE, so
            // their laid-out positions take over; resetting earlier would make them jump.
            runner.playAllWithListener(animators, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Reset views
                    for (int i = 0; i < siblings.size(); i++) {
                        siblings.get(i).setTranslationY(0);
                    }

                    if (removeView) {
                        // The parent is read at end time and checked, in case the view was already
                        // detached.
                        final ViewGroup parent = (ViewGroup) view.getParent();
                        if (parent != null) {
                            parent.removeView(view);
                        }
                    } else {
                        view.setVisibility(View.GONE);
                    }
                }
            });
        }

        public final void animateIn(final ViewGroup editor, final int currentEditorHeight, final ScrollView scrollView) {
            // Finish any running animation
            runner.cancelCurrent();

            // The editor is made visible at alpha 0 so it takes part in layout and gets a height,
            // but stays unseen until the fade.
            editor.setVisibility(View.VISIBLE);
            editor.setAlpha(0);

            // Wait for layout, so we can get the height for the animation.
            SchedulingUtils.runOnLayout(editor, new Runnable() {
                @Override
                public void run() {
                    // Only the height added beyond currentEditorHeight is animated. Example:
                    // editor 300 px and current 100 px means siblings start 200 px up and slide to
                    // 0 over 200 ms, then the editor fades in over the next 200 ms.
                    int viewHeight = editor.getHeight() - currentEditorHeight;

                    List<Animator> animators = new ArrayList<Animator>();

                    // Prepare translation animations
                    List<View> siblings = getSiblingsBelow(editor);
                    addTranslationAnimators(animators, siblings, -viewHeight, 0, 0, 200);

                    // Fade in the view
                    final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(editor, View.ALPHA, 0, 1);
                    alphaAnimator.setDuration(200);
                    alphaAnimator.setStartDelay(200);
                    animators.add(alphaAnimator);

                    // If the editor's last child lies outside the scroll view's visible area,
                    // scrollY is animated from its current value to that child's bottom, which is
                    // measured relative to the editor.
                    if (scrollView != null && editor.getChildCount() > 0) {
                        View lastChild = editor.getChildAt(editor.getChildCount() - 1);
                        final Rect r = new Rect();
                        scrollView.getHitRect(r);

                        if (lastChild.getLocalVisibleRect(r) == false) {
                            // the last child is not visible, adjust scrolling
                            int currentScrollY = scrollView.getScrollY();
                            int bottomScrollY = lastChild.getBottom();

                            // Animates scrollY by property name through ScrollView's setScrollY.
                            ObjectAnimator scrollAnimator = ObjectAnimator.ofInt(scrollView, "scrollY", currentScrollY, bottomScrollY);
                            scrollAnimator.setDuration(200);
                            alphaAnimator.setStartDelay(200);

                            animators.add(scrollAnimator);
                        }
                    }

                    // Run all animations together
                    runner.playAll(animators);
                }
            });
        }

        static void addTranslationAnimators(List<Animator> animators, List<View> views, float start, float end, int startDelay,
                                            int duration) {
            for (int i = 0; i < views.size(); i++) {
                View sibling = views.get(i);
                // Adds one translationY animator per view, all sharing the same start, end, delay
                // and duration. Nothing moves until the set is started.
                ObjectAnimator animator = ObjectAnimator.ofFloat(sibling, View.TRANSLATION_Y, start, end);
                animator.setStartDelay(startDelay);
                animator.setDuration(duration);
                animators.add(animator);
            }
        }

        static List<View> getSiblingsBelow(View view) {
            // A null parent gives an empty list. Otherwise the search starts at the child after
            // view in its parent.
            ViewGroup parent = (ViewGroup) view.getParent();
            ArrayList<View> list = new ArrayList<View>();

            if (parent != null) {
                int startIndex = parent.indexOfChild(view) + 1;
                collectSiblingsBelow(list, parent, startIndex, view);
            }
            return list;
        }

        private static void collectSiblingsBelow(List<View> list, ViewGroup grandParent, int startIndex, View reference) {
            View v;
            for (int j = startIndex; j < grandParent.getChildCount(); j++) {
                v = grandParent.getChildAt(j);
                // Keeps children whose y is below the reference's vertical middle. Example: a
                // reference at y 100 with height 40 keeps children with y above 120.
                if (v.getY() > reference.getY() + (reference.getHeight() / 2)) {
                    list.add(v);
                }
            }
            ViewParent greatGrandParent = grandParent.getParent();
            // The search continues into children after this branch only while the next ancestor is
            // a LinearLayout, and stops at the first ancestor of another type.
            if (greatGrandParent instanceof LinearLayout) {
                LinearLayout parentViewContainer = (LinearLayout) greatGrandParent;
                collectSiblingsBelow(list, parentViewContainer, parentViewContainer.indexOfChild(grandParent) + 1, reference);
            }
        }

        /**
         * Tracks the last started set. As that set's own listener, it clears the reference when
         * the set ends, so cancelCurrent does nothing once idle.
         */
        static class AnimatorRunner extends AnimatorListenerAdapter {

            private Animator currentAnimator;

            @Override
            public void onAnimationEnd(Animator animation) {
                currentAnimator = null;
            }

            public final void playAll(final List<Animator> animators) {
                playAllWithListener(animators, null);
            }

            public final void playAllWithListener(final List<Animator> animators, final Animator.AnimatorListener listener) {
                AnimatorSet animatorSet = new AnimatorSet();
                // The caller's listener is added before this runner, so it is called first when
                // the set ends.
                animatorSet.playTogether(animators);
                if (listener != null) {
                    animatorSet.addListener(listener);
                }
                animatorSet.addListener(this);

                // A new set replaces the tracked reference here without ending the one tracked
                // before.
                currentAnimator = animatorSet;

                animatorSet.start();
            }

            public final void cancelCurrent() {
                if (currentAnimator != null) {
                    // end() jumps the animators to their final values and fires end listeners, so
                    // cleanup such as removing a view completes.
                    currentAnimator.end();
                }
            }
        }

        public static class SchedulingUtils {

            public static void runOnLayout(final View view, final Runnable runnable) {
                // Runs runnable once, at the next global layout of the view's tree. The listener
                // removes itself before running the task, and picks the removal method by platform
                // because removeOnGlobalLayoutListener exists only from Jelly Bean.
                ViewTreeObserver.OnGlobalLayoutListener o = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (PlatformUtils.hasJellyBean()) {
                            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        runnable.run();
                    }
                };
                view.getViewTreeObserver().addOnGlobalLayoutListener(o);
            }
        }
    }

    /**
     * Enables or disables a view and every view inside it, e.g. a form while it is being sent.
     */
    public static void setViewEnabled(final Activity activity, final View view, final boolean enabled) {
        // A null view returns immediately. A ViewGroup is walked depth-first so every descendant
        // gets the same enabled state.
        if (view == null) {
            return;
        }
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setViewEnabled(activity, group.getChildAt(i), enabled);
            }
        }
    }
}
