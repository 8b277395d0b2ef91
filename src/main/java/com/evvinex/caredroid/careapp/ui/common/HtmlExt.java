/*
 * Converts an HTML string into a Spanned for a TextView with Html.fromHtml, adding list formatting
 * through handleTag and image loading through a Picasso-backed image getter. handleTag keeps a
 * stack of open ul and ol tags, plus a parallel stack of next numbers for ordered lists. It marks
 * where each li starts with an empty Ul or Ol span, then on closing swaps that mark for margin and
 * bullet spans sized by nesting depth. If parsing throws, the result is an error message followed
 * by the jsoup text of the HTML, or the raw HTML when jsoup also fails. Images start as a
 * placeholder inside a LevelListDrawable and switch to the bitmap once it loads.
 */
package com.evvinex.caredroid.careapp.ui.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.text.style.LeadingMarginSpan;
import android.widget.TextView;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidPicasso;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.ref.WeakReference;
import java.util.Stack;

import org.jsoup.Jsoup;
import org.xml.sax.XMLReader;

/**
 * HTML conversion element
 */
public class HtmlExt implements Html.TagHandler {

    private static final String TAG = HtmlExt.class.getSimpleName();

    /**
     * Measured in dp; the constructor converts it to pixels.
     */
    private static final int sIndentPixels = 8;

    /**
     * Tag names of the lists open at the current point in the parse, innermost on top; its size is
     * the nesting depth.
     */
    private final Stack<String> mLists = new Stack<String>();
    /**
     * One entry per open ol, holding the number the next li of that list will show.
     */
    private final Stack<Integer> mOlNextIndex = new Stack<Integer>();
    /**
     * mIndent is 8 dp in pixels and mListItemIndent is twice that: if 8 dp came to 16 px, each
     * nesting level would add 32 px.
     */
    private final int mIndent;
    private final int mListItemIndent;
    /**
     * Used only to measure a bullet's own leading margin when nested bullets are sized.
     */
    private final BulletSpan mBullet;

    private HtmlExt(Context context) {
        mIndent = ViewUtils.dpToPx(context, sIndentPixels);
        mListItemIndent = mIndent << 1;
        mBullet = new BulletSpan(mIndent);
    }

    public static Spanned fromHtml(Context context, TextView container, String html, Drawable placeholderDrawable) {
        // No image loading, no width limit and no callback; every image shows the placeholder.
        return fromHtml(context, container, html, false, placeholderDrawable, Integer.MAX_VALUE, null);
    }

    public static Spanned fromHtml(Context context, TextView container, String html, final boolean imageLoading, Drawable placeholderDrawable, HtmlImageCallback imageCallback) {
        return fromHtml(context, container, html, imageLoading, placeholderDrawable, Integer.MAX_VALUE, imageCallback);
    }

    public static Spanned fromHtml(Context context, TextView container, String html, final boolean imageLoading, Drawable placeholderDrawable, int maxWidth, HtmlImageCallback imageCallback) {
        Spanned span;
        try {
            // A fresh HtmlExt for each call, so list stacks always start empty.
            span = Html.fromHtml(html, new PicassoImageGetter(container, imageLoading, placeholderDrawable, maxWidth, imageCallback), new HtmlExt(context));
        } catch (final Exception exception) {
            CareDroidBugReport.reportWithException(TAG, "Problem while parsing the html (" + html + ")", exception);
            final StringBuilder htmlSpannableBuilder = new StringBuilder(context.getString(R.string.inbox_conversations_message_display_error));
            htmlSpannableBuilder.append("\n\n");
            try {
                // jsoup keeps only the text, so the user sees readable content under the error
                // message.
                htmlSpannableBuilder.append(Jsoup.parse(html).text());
            } catch (final Exception exception2) {
                new StringBuilder("Problem while cleaning the html (").append(html).append(")");
                htmlSpannableBuilder.append(html);
            }
            span = new SpannableString(htmlSpannableBuilder.toString());
        }
        return span;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // Html calls this for tags it does not handle itself; only ul, ol and li are acted on and
        // all others are ignored.
        if (tag.equalsIgnoreCase("ul")) {
            if (opening) {
                mLists.push(tag);
            } else {
                mLists.pop();
            }
        } else if (tag.equalsIgnoreCase("ol")) {
            if (opening) {
                mLists.push(tag);
                mOlNextIndex.push(1);//use 1 here so that \li\ handling needs no magic
            } else {
                mLists.pop();
                // Both stacks are popped together so they stay in step.
                mOlNextIndex.pop();
            }
        } else if (tag.equalsIgnoreCase("li")) {
            if (opening) {
                // Starts a new line unless the output is empty or already ends with a newline, so
                // each item sits on its own line.
                if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
                    output.append("\n");
                }
                // An li outside any list makes peek throw EmptyStackException, which fromHtml
                // catches and turns into the error text.
                final String parentList = mLists.peek();
                if (parentList.equalsIgnoreCase("ol")) {
                    start(output, new Ol());
                    // The third item of an ol is written as "3. ", and the top of mOlNextIndex
                    // becomes 4.
                    output.append(mOlNextIndex.peek().toString()).append(". ");
                    mOlNextIndex.push(mOlNextIndex.pop() + 1);
                } else if (parentList.equalsIgnoreCase("ul")) {
                    start(output, new Ul());
                }
            } else {
                if (mLists.peek().equalsIgnoreCase("ul")) {
                    if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
                        output.append("\n");
                    }
                    // Nested BulletSpans increases distance between BULLET_SPAN and text, so we must prevent it.
                    int bulletMargin = mIndent;
                    if (mLists.size() > 1) {
                        bulletMargin = mIndent - mBullet.getLeadingMargin(true);
                        if (mLists.size() > 2) {
                            // This get's more complicated when we add a LeadingMarginSpan into the same line:
                            // we have also counter it's effect to BulletSpan
                            bulletMargin -= (mLists.size() - 2) * mListItemIndent;
                        }
                    }
                    final BulletSpan newBullet = new BulletSpan(bulletMargin);
                    // The leading margin grows by mListItemIndent for each nesting level: depth 1
                    // gets 0, depth 3 gets 2 × mListItemIndent.
                    end(output, Ul.class, new LeadingMarginSpan.Standard(mListItemIndent * (mLists.size() - 1)), newBullet);
                } else if (mLists.peek().equalsIgnoreCase("ol")) {
                    if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
                        output.append("\n");
                    }
                    // Depth 1 gives 0. Depth 2 gives mListItemIndent. Depth 3 gives 2L − L = L,
                    // where L is mListItemIndent. From depth 2 on the result is always one
                    // mListItemIndent, because enclosing spans supply the rest.
                    int numberMargin = mListItemIndent * (mLists.size() - 1);
                    if (mLists.size() > 2) {
                        // Same as in unordered lists: counter the effect of nested Spans
                        numberMargin -= (mLists.size() - 2) * mListItemIndent;
                    }
                    end(output, Ol.class, new LeadingMarginSpan.Standard(numberMargin));
                }
            }
        }
    }

    /**
     * SPAN_MARK_MARK keeps the empty span at the position it was set while later text is appended,
     * so getSpanStart still returns where the item began.
     */
    private static void start(Editable text, Object mark) {
        final int len = text.length();
        text.setSpan(mark, len, len, Spanned.SPAN_MARK_MARK);
    }

    /**
     * Removes the latest mark of the given kind and lays every given span from that mark to the
     * current end; an item with no text gets none.
     */
    private static void end(Editable text, Class<?> kind, Object... replaces) {
        final int len = text.length();
        final Object mark = getLast(text, kind);
        final int where = text.getSpanStart(mark);
        text.removeSpan(mark);

        if (where != len) {
            for (Object replace : replaces) {
                text.setSpan(replace, where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Returns the last span of the given type that getSpans reports, or null when there is none.
     */
    private static Object getLast(Spanned text, Class<?> kind) {
        Object[] spans = text.getSpans(0, text.length(), kind);
        if (spans.length > 0) {
            return spans[spans.length - 1];
        }
        return null;
    }

    /**
     * Marker types with no data; only their class is used to find the open item's mark.
     */
    private static class Ol {
    }

    private static class Ul {
    }

    /**
     * Hook for the owner to refresh its TextView after an image has replaced its placeholder.
     */
    public static interface HtmlImageCallback {
        public void onHtmlImageLoaded();
    }

    private static class PicassoImageGetter implements Html.ImageGetter, Target {

        // Weak references
        private final WeakReference<TextView> viewRef;
        /**
         * Weak references keep neither the TextView nor the callback alive while downloads are
         * pending; a cleared reference stops new loads and skips the notification.
         */
        private final WeakReference<HtmlImageCallback> callbackRef;

        // Members
        private final boolean shouldLoad;
        private final Drawable placeholder;
        /**
         * Level 0 shows the placeholder and level 1 the bitmap once loaded. Html keeps this
         * drawable object, so changing its level updates the image in place.
         */
        private final LevelListDrawable levelDrawable;

        public PicassoImageGetter(TextView textView, final boolean imageLoading, Drawable placeholderDrawable, int maxWidth, HtmlImageCallback imageCallback) {
            super();
            viewRef = new WeakReference<TextView>(textView);
            callbackRef = new WeakReference<HtmlImageCallback>(imageCallback);
            shouldLoad = imageLoading;
            placeholder = placeholderDrawable;
            levelDrawable = new LevelListDrawable();
            levelDrawable.addLevel(0, 0, placeholder);
            // The placeholder must be non-null; its intrinsic size gives the space reserved before
            // the bitmap arrives.
            levelDrawable.setBounds(0, 0, placeholder.getIntrinsicWidth(), placeholder.getIntrinsicHeight());
        }

        /* ---------------- Html.ImageGetter implementation ----------------- */

        @Override
        public Drawable getDrawable(String source) {
            // Without loading, or once the TextView is gone, every image gets this getter's own
            // placeholder drawable.
            if (shouldLoad) {
                final TextView textView = viewRef.get();
                if (textView != null) {
                    // Each image gets a getter of its own as drawable and target, so a later image
                    // neither cancels nor takes the place of an earlier one.
                    final PicassoImageGetter image = new PicassoImageGetter(textView, true, placeholder, Integer.MAX_VALUE, callbackRef.get());
                    CareDroidPicasso.load(source)
                            .transform(new CareDroidPicasso.FitPhotoTransformation(textView.getContext(), textView))
                            .into(image);
                    // Returned at once showing the placeholder, and switched to the bitmap later
                    // by that getter's onBitmapLoaded.
                    return image.levelDrawable;
                }
            }
            return levelDrawable;
        }

        /* ---------------- Picasso Target implementation ----------------- */

        @Override
        public final void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom from) {
            // Adds the bitmap as level 1, resizes bounds to the transformed bitmap, then shows it.
            // The callback then lets the owner refresh the text.
            levelDrawable.addLevel(1, 1, new BitmapDrawable(bitmap));
            levelDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            levelDrawable.setLevel(1);
            final HtmlImageCallback imageCallback = callbackRef.get();
            if (imageCallback != null) {
                imageCallback.onHtmlImageLoaded();
            }
        }

        @Override
        public final void onBitmapFailed(final Drawable errorDrawable) {
            // The placeholder stays.
        }

        @Override
        public final void onPrepareLoad(final Drawable placeHolderDrawable) {
        }
    }
}
