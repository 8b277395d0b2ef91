/*
 * TextView that marks given substrings of its current text as bold, coloured or clickable by
 * rebuilding the text as a SpannableString with matching spans. Clickable substrings get a
 * CustomUrlSpan and install ClickifyMovementMethod. The movement method maps each touch to a text
 * offset, highlights the link on press and calls the ClickifyListener on release. It also sets
 * mLinkHit, which onTouchEvent reads after delegating to the superclass. With mDontConsumeClicks
 * on, the view claims a touch only when it lands on a link, leaving other touches to its parents.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpannableTextView extends AppCompatTextView {

    // ========================================================================================
    // Members
    // ========================================================================================

    boolean mLinkHit;

    /**
     * When true, onTouchEvent reports only link hits as consumed; defaults to true.
     */
    boolean mDontConsumeClicks = true;

    // ========================================================================================
    // Constructors
    // ========================================================================================

    public SpannableTextView(Context context) {
        super(context);
    }

    public SpannableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpannableTextView(Context context,
                             AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
    }

    // ========================================================================================
    // Overridden default behaviour
    // ========================================================================================

    @Override
    public boolean hasFocusable() {
        // Always reports no focusable content, so containers that check hasFocusable treat this
        // view as holding none.
        return false;
    }

    public void setDontConsumeClicks(boolean set) {
        mDontConsumeClicks = set;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Cleared before delegating, because the movement method sets it only when this event hits
        // a link.
        mLinkHit = false;

        boolean res = super.onTouchEvent(event);

        // With the flag on, a tap on plain text returns false even when the superclass handled it,
        // while a tap on a link returns true.
        return mDontConsumeClicks ? mLinkHit : res;
    }

    // ========================================================================================
    // Clickify support
    // ========================================================================================

    public void boldify(@NonNull List<String> links) {
        String[] bl = new String[links.size()];
        bl = links.toArray(bl);

        // Bold only: the StyleSpan branch ignores the colour, so 0 is passed.
        spannify(0, true, StyleSpan.class, null, links);
    }

    public void boldify(int color,
                        @NonNull String... links) {
        // Applies colour plus bold to every matched substring.
        spannify(color, true, ForegroundColorSpan.class, null, Arrays.asList(links));
    }

    public void boldify(int color, @NonNull List<String> links) {
        spannify(color, true, ForegroundColorSpan.class, null, links);
    }

    public void colorify(int color,
                         boolean bold,
                         @NonNull String... links) {
        spannify(color, bold, ForegroundColorSpan.class, null, Arrays.asList(links));
    }

    public void colorify(int color,
                         boolean bold,
                         @NonNull List<String> links) {
        spannify(color, bold, ForegroundColorSpan.class, null, links);
    }

    public void clickify(int color,
                         @NonNull ClickifyListener listener,
                         @NonNull String... links) {
        // Clickable links without bold; each gets its index among the links actually found.
        spannify(color, false, CustomUrlSpan.class, listener, Arrays.asList(links));
    }

    public void clickify(int color,
                         boolean bold,
                         @NonNull ClickifyListener listener,
                         @NonNull String... links) {
        spannify(color, bold, CustomUrlSpan.class, listener, Arrays.asList(links));
    }

    public void spannify(int color,
                         boolean bold,
                         @NonNull ClickifyListener listener,
                         @NonNull String... links) {
        // Both public spannify overloads always make clickable spans, the same as clickify with a
        // bold flag.
        spannify(color, bold, CustomUrlSpan.class, listener, Arrays.asList(links));
    }

    public void spannify(int color,
                         boolean bold,
                         @NonNull ClickifyListener listener,
                         @NonNull List<String> links) {
        spannify(color, bold, CustomUrlSpan.class, listener, links);
    }

    /**
     * Builds spans on a fresh copy of the text. getText().toString() drops any spans from earlier
     * calls, so only the spans of the latest call remain. Substrings that are not found are
     * skipped, and setText runs even when the list is null or empty.
     */
    private void spannify(int color,
                          boolean bold,
                          @NonNull Class<?> spanClass,
                          @Nullable ClickifyListener listener,
                          @Nullable List<String> links) {
        String textToLinkify = getText().toString();
        SpannableString spannableString = SpannableString.valueOf(textToLinkify);

        if (links != null && links.size() > 0) {
            Map<String, Integer> occurrenceMap = new HashMap<>();
            int idx = 0;
            for (String link : links) {
                int position = textToLinkify.indexOf(link);

                if (position != -1) {
                    // Repeated entries move to the next occurrence, falling back to the first one
                    if (occurrenceMap.containsKey(link)) {
                        int previousPosition = occurrenceMap.get(link);

                        // For text "a b a" and links "a", "a", "a", the positions are 0, 4 and
                        // then 0 again, since no match follows 4. The map then points back at 0,
                        // so a fourth "a" would land on 4.
                        int nextPosition = textToLinkify.indexOf(link, previousPosition + 1);
                        if (nextPosition != -1) {
                            position = nextPosition;
                        }
                    }

                    occurrenceMap.put(link, position);

                    // The span kind is picked by class identity; any other class adds no span.
                    if (spanClass == StyleSpan.class) {
                        StyleSpan clickableSpan = new StyleSpan(Typeface.BOLD);
                        spannableString.setSpan(clickableSpan,
                                position,
                                position + link.length(),
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    } else if (spanClass == ForegroundColorSpan.class) {
                        ForegroundColorSpan clickableSpan = new ForegroundColorSpan(color);
                        spannableString.setSpan(clickableSpan,
                                position,
                                position + link.length(),
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        if (bold) {
                            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                            spannableString.setSpan(boldSpan,
                                    position,
                                    position + link.length(),
                                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                    } else if (spanClass == CustomUrlSpan.class) {

                        // idx counts the clickable spans placed so far, not list positions: with
                        // links "x" and "y" where "x" is absent, "y" gets index 0.
                        CustomUrlSpan clickableSpan = new CustomUrlSpan(link, bold, idx, listener);
                        spannableString.setSpan(clickableSpan,
                                position,
                                position + link.length(),
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        // Link colour and the movement method apply to the whole view and are set
                        // again for each clickable span.
                        setLinkTextColor(color);
                        ClickifyMovementMethod movementMethod = new ClickifyMovementMethod(this);
                        this.setMovementMethod(movementMethod);
                        idx++;
                    }
                }
            }
        }

        setText(spannableString);
    }

    public interface ClickifyListener {
        /**
         * linkIdx is the position among the clickable spans placed in one spannify call.
         */
        public void onClick(View widget, int linkIdx, String link);
    }

    /**
     * Clickable span holding its text, bold flag, index and listener; the movement method reads
     * these to dispatch taps.
     */
    public static final class CustomUrlSpan extends ClickableSpan {

        @NonNull
        private final ClickifyListener mClickifyListener;

        @NonNull
        private final String mText;

        private final boolean mLinkBold;

        private final int mLinkIdx;


        public CustomUrlSpan(@NonNull String str, int idx, @NonNull ClickifyListener listener) {
            this(str, false, idx, listener);
        }

        public CustomUrlSpan(@NonNull String str,
                             boolean bold,
                             int idx,
                             @NonNull ClickifyListener listener) {
            mText = str;
            mLinkBold = bold;
            mLinkIdx = idx;
            mClickifyListener = listener;
        }

        public final String getText() {
            return mText;
        }

        public final int getLinkIdx() {
            return mLinkIdx;
        }

        @Override
        public final void onClick(View widget) {
            // ClickifyMovementMethod calls the listener itself and does not go through this
            // method.
            if (mClickifyListener != null) {
                mClickifyListener.onClick(widget, mLinkIdx, mText);
            }
        }

        @Override
        public final void updateDrawState(TextPaint ds) {
            // The superclass applies the link colour and underline; fake bold then follows
            // mLinkBold.
            super.updateDrawState(ds);
            ds.setFakeBoldText(mLinkBold);
        }

    }// end clickable span

    /**
     * Handles only touch: key, trackball and generic motion events are left unhandled, and
     * arbitrary selection is off.
     */
    private static class ClickifyMovementMethod implements MovementMethod {

        private final SpannableTextView spannableTextView;

        public ClickifyMovementMethod(SpannableTextView spannableTextView) {
            this.spannableTextView = spannableTextView;
        }

        @Override
        public void initialize(TextView widget,
                               Spannable text) {
            // Nothing
        }

        @Override
        public boolean onKeyDown(TextView widget,
                                 Spannable text,
                                 int keyCode,
                                 KeyEvent event) {
            return false;
        }

        @Override
        public boolean onKeyUp(TextView widget,
                               Spannable text,
                               int keyCode,
                               KeyEvent event) {
            return false;
        }

        @Override
        public boolean onKeyOther(TextView view,
                                  Spannable text,
                                  KeyEvent event) {
            return false;
        }

        @Override
        public void onTakeFocus(TextView widget,
                                Spannable text,
                                int direction) {

        }

        @Override
        public boolean onTouchEvent(TextView widget,
                                    Spannable buffer,
                                    MotionEvent event) {
            int action = event.getAction();

            // Only press and release are handled; move, cancel and other actions fall through to
            // return false.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Converts view coordinates to layout coordinates: a touch at x 50 with 16 px of
                // left padding and no scroll lands at layout x 34.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // A zero-width query returns the spans covering the touched character offset, and
                // the first one is used.
                CustomUrlSpan[] link = buffer.getSpans(off, off, CustomUrlSpan.class);

                if (link.length != 0) {
                    // Release removes the highlight, gives haptic feedback and calls the listener;
                    // press selects the link's range as a highlight.
                    if (action == MotionEvent.ACTION_UP) {
                        Selection.removeSelection(buffer);
                        spannableTextView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                        link[0].mClickifyListener.onClick(widget, link[0].getLinkIdx(), link[0].getText());
                    } else {
                        Selection.setSelection(buffer,
                                buffer.getSpanStart(link[0]),
                                buffer.getSpanEnd(link[0]));
                    }

                    // Tells the view's onTouchEvent that this event hit a link.
                    spannableTextView.mLinkHit = true;
                    return true;
                }else{
                    // A touch off any link clears a highlight left by an earlier press.
                    Selection.removeSelection(buffer);
                }
            }

            return false;
        }

        @Override
        public boolean onTrackballEvent(TextView widget,
                                        Spannable text,
                                        MotionEvent event) {
            return false;
        }

        @Override
        public boolean onGenericMotionEvent(TextView widget,
                                            Spannable text,
                                            MotionEvent event) {
            return false;
        }

        @Override
        public boolean canSelectArbitrarily() {
            return false;
        }

    } // end movement method
}
