/*
 * Loads images through one shared Picasso instance, built lazily by getPicasso with a custom
 * handler for avatar URIs. Most load helpers pass their string to createRequest, which turns a
 * URL, content URI or bare file path into a RequestCreator, then attach one of the nested
 * transformations that resize, preview-scale or circle-crop the decoded bitmap. When a person has
 * no photo, loadAvatar requests an avatar URI instead, and AvatarRequest draws a coloured square
 * with the person's initial from their row in the content resolver. getPicasso must run before the
 * other methods that read the static instance directly.
 */
package com.evvinex.caredroid;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.ContentContract;
import com.evvinex.caredroid.careapp.utils.BitmapUtils;
import com.evvinex.caredroid.careapp.utils.FontUtils;
import com.evvinex.carevision.CareVision;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.RequestHandler;
import com.squareup.picasso.Transformation;

import java.io.File;

/**
 * CaredroidPicasso is a wrapper around Picasso.
 */
public class CareDroidPicasso {

    /**
     * Lazily built singleton; null until getPicasso runs, and briefly null again during reset.
     */
    private static Picasso picasso;
    /**
     * Throwing stops even reflective instantiation; the class is used only through its static
     * members.
     */
    private CareDroidPicasso() {
        throw new AssertionError("Can't instantiate that. Has to be a unique sInstance from the builder");
    }

    /**
     * Builds the instance on the first call with the application context, so the long-lived
     * singleton does not hold an activity, and registers AvatarRequest for avatar URIs; later
     * calls return the same instance and ignore their context.
     */
    public static Picasso getPicasso(Context context) {
        if (picasso == null) {
            picasso = new Picasso.Builder(context.getApplicationContext())
                    .indicatorsEnabled(false)
                    .loggingEnabled(false)
                    .addRequestHandler(new AvatarRequest(context.getApplicationContext()))
                    .build();
        }
        return picasso;
    }

    /**
     * Returns null for a null argument instead of throwing; createRequest decides how the string
     * is read.
     */
    public static RequestCreator load(String urlOrUri) {
        return urlOrUri != null ? createRequest(urlOrUri) : null;
    }

    /**
     * Uses the photo URL when one is given; otherwise it requests the generated avatar URI for
     * personID, whose reverse flag carries clearBg. Both branches apply the same transformation.
     */
    public static RequestCreator loadAvatar(String urlForPersonPhoto, long personID, Transformation transformation, boolean clearBg) {
        RequestCreator requestCreator;

        if (urlForPersonPhoto != null) {
            requestCreator = createRequest(urlForPersonPhoto);
            requestCreator.transform(transformation);
        }
        else {
            requestCreator = createRequest(AvatarRequest.buildUri(personID, clearBg).toString());
            requestCreator.transform(transformation);
        }

        return requestCreator;
    }

    /**
     * Reads the static instance directly, so getPicasso must have been called first.
     */
    public static RequestCreator loadDrawable(int drawable) {
        // Loads the requested drawable resource.
        return picasso.load(drawable);
    }

    /**
     * AvatarCircleTransform crops the centre square of the photo and masks it to a circle.
     */
    public static RequestCreator loadAvatarCircle(String personPhotoUrl) {
        RequestCreator requestCreator = createRequest(personPhotoUrl);
        requestCreator.transform(new AvatarCircleTransform());
        return requestCreator;
    }

    /**
     * Load the photo url into an ImageView.
     *
     * @param context  The context used to fetch the appropriate view width.
     * @param uri      The uri to load.
     * @param view     The view to load the bitmap in.
     * @param maxWidth The maximum allowed view width.
     * @see #loadDrawable(int)
     */
    public static void loadInto(Context context, String uri, ImageView view, int maxWidth) {
        loadIntoWithCallback(context, uri, view, maxWidth, Fallback.NO_OP);
    }

    /**
     * Load the photo url into an ImageView.
     *
     * @param context  The context used to fetch the appropriate view width.
     * @param uri      The uri to load.
     * @param view     The view to load the bitmap in.
     * @param maxWidth The maximum allowed view width.
     * @param callback Notified when the load succeeds or fails.
     * @see #loadDrawable(int)
     */
    public static void loadIntoWithCallback(Context context, String uri, ImageView view, int maxWidth, Callback callback) {
        // A null uri yields no request, so nothing is loaded and the callback is never invoked.
        RequestCreator requestCreator = createRequest(uri);
        if (requestCreator != null) {
            // FitPhotoTransformation reads the view's measured width when the bitmap is
            // transformed, capped at maxWidth.
            requestCreator.transform(new FitPhotoTransformation(context, view, maxWidth))
                    .into(view, callback);
        }
    }

    public static void loadPreview(Context context, String uri, ImageView view, final int ignoredMaxWidth,
                                   final int ignoredMaxHeight) {
        // The two size parameters are not read; the bounds come from the journal photo dimension
        // resources, truncated from float pixels to int.
        Resources r = context.getResources();
        int maxDrawableWidth = (int) r.getDimension(R.dimen.photo_inline_journal_width);
        int maxDrawableHeight = (int) r.getDimension(R.dimen.photo_inline_journal_height);

        RequestCreator requestCreator = createRequest(uri);
        if (requestCreator != null) {
            requestCreator.transform(new PreviewTransformation(maxDrawableWidth, maxDrawableHeight))
                    .into(view);
        }
    }

    /**
     * Invalidates the avatar image of a person, by removing it from the memory cache.
     * The next request will trigger a new creation of the avatar to be stored in the cache.
     *
     * @param personID the id of the person its avatar should be invalidated.
     */
    public static void invalidateAvatar(long personID) {
        // An id of 0 is skipped. Both the opaque and the clearBg variant are invalidated because
        // each URI is cached under its own key.
        if (personID != 0L) {
            picasso.invalidate(AvatarRequest.buildUri(personID, false));
            picasso.invalidate(AvatarRequest.buildUri(personID, true));
        }
    }

    public static void reset(Context context){
        // picasso must already exist here. Shutting it down and clearing the field lets getPicasso
        // build a fresh instance from the application context.
        picasso.shutdown();
        picasso = null;
        context = context.getApplicationContext();
        getPicasso(context);
    }

    /**
     * Picks the load source from the parsed scheme: any string with a scheme, such as http,
     * content or file, goes to Picasso as a URI string, while one without a scheme, such as
     * /storage/x.jpg, is treated as a file path. Null input returns null.
     */
    private static RequestCreator createRequest(String urlOrUri){
        RequestCreator requestCreator = null;
        if (urlOrUri != null) {
            String scheme = Uri.parse(urlOrUri).getScheme();
            if (scheme != null) {
                if (scheme.contains("http")) {
                    requestCreator = picasso.load(urlOrUri);
                }
                else {
                    requestCreator = picasso.load(urlOrUri);
                }
            }
            else {
                requestCreator = picasso.load(new File(urlOrUri));
            }
        }

        return requestCreator;
    }

    /**
     * Scales a photo to the target width while keeping its aspect ratio, then shrinks it further
     * if the result would exceed the drawing-cache byte budget.
     */
    public static final class FitPhotoTransformation implements Transformation {
        private static final String TAG = FitPhotoTransformation.class.getSimpleName();
        private final Context context;
        private final View view;
        private final int maxWidth;

        /**
         * Without a cap, the width comes only from the view or the screen.
         */
        public FitPhotoTransformation(Context context, View view) {
            this(context, view, Integer.MAX_VALUE);
        }

        public FitPhotoTransformation(Context context, View view, int maxWidth) {
            this.context = context;
            this.view = view;
            this.maxWidth = maxWidth;
        }

        @Override
        public final Bitmap transform(Bitmap source) {
            final int sourceWidth = source.getWidth();
            final int sourceHeight = source.getHeight();
            // Despite the variable name this is a size in bytes: the maximum drawing cache size,
            // scaled for the display.
            final int maxViewWidth = ViewConfiguration.get(context).getScaledMaximumDrawingCacheSize();

            int targetWidth = getTargetWidth();
            // Height keeps the source aspect ratio, e.g. a 1000x2000 source at width 1440 gives
            // 2880.
            int targetHeight = (int) (targetWidth * (float) sourceHeight / sourceWidth);

            Bitmap result;
            // Precedence makes this (w*h)<<2. Example with a 4,000,000-byte budget: 1440x2880
            // needs 16,588,800 bytes, so width becomes floor(sqrt(4,000,000*1000/2000/4)) = 707
            // and height 1414, about 3,998,792 bytes.
            if (targetWidth * targetHeight << 2 > maxViewWidth) { // << 2 == * 4 bytes per pixel
                targetWidth = (int) Math.floor(Math.sqrt((float) maxViewWidth * sourceWidth / sourceHeight / 4f));
                targetHeight = (int) ((float) targetWidth * sourceHeight / sourceWidth);

                result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, true);
                // Picasso requires a transformation that returns a new bitmap to recycle its
                // source; createScaledBitmap may hand back the source itself when the size already
                // matches, and that one must stay alive.
                if (result != source) {
                    source.recycle();
                }
            } else {
                // Within budget the source is scaled straight to the target size, recycled under
                // the same rule.
                result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, true);
                if (result != source) {
                    source.recycle();
                }
            }

            return result;
        }

        private int getTargetWidth() {
            // A view not yet measured reports 0, so the screen width stands in.
            int targetWidth = view.getMeasuredWidth() != 0 ? view.getMeasuredWidth() : context.getResources().getDisplayMetrics().widthPixels;
            return Math.min(targetWidth, maxWidth);
        }

        @Override
        public final String key() {
            // The width is part of the key so Picasso caches differently sized results apart; it
            // must match the width transform computes.
            return TAG + ":" + getTargetWidth();
        }
    }

    /**
     * Divides both sides of the source by the factor BitmapUtils.calculateInSampleSize returns for
     * the source size and the bounds, so the aspect ratio is kept.
     */
    public static final class PreviewTransformation implements Transformation {
        private static final String TAG = PreviewTransformation.class.getSimpleName();
        private final int maxWidth;
        private final int maxHeight;

        public PreviewTransformation(int maxWidth, int maxHeight) {
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
        }

        @Override
        public final Bitmap transform(Bitmap source) {
            final int sourceWidth = source.getWidth();
            final int sourceHeight = source.getHeight();

            final int sampleSize = BitmapUtils.calculateInSampleSize(sourceWidth, sourceHeight, maxWidth, maxHeight);

            // Float division then truncation, e.g. 3000x2000 with a factor of 4 gives 750x500.
            int targetWidth = (int) (sourceWidth / (float) sampleSize);
            int targetHeight = (int) (sourceHeight / (float) sampleSize);

            Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, true);
            if (result != source) {
                source.recycle();
            }

            return result;
        }

        @Override
        public final String key() {
            return TAG;
        }
    }

    public static class BlurTransform implements Transformation {
        private static final String TAG = BlurTransform.class.getCanonicalName();
        private int radius;
        private String key;

        @Override
        public final Bitmap transform(Bitmap sourceBitmap) {
            // Returns the same bitmap it hands to CareVision.nativeBlurBitmap, so there is no
            // separate source to recycle.
            CareVision.nativeBlurBitmap(sourceBitmap, radius);
            return sourceBitmap;
        }

        @Override
        public final String key() {
            // TAG, key and radius together form the cache key Picasso stores the result under.
            return TAG + ":" + key + ":" + radius;
        }
    }

    /**
     * Callback whose methods do nothing; NO_OP is the shared instance loadInto passes when the
     * caller needs no notification.
     */
    public static class Fallback implements Callback {
        public final static Callback NO_OP = new Fallback();
        @Override
        public void onSuccess() {

        }
        @Override
        public void onError() {
        }
    }

    /**
     * Produces a circular avatar: crops the centred square of the source, then paints it through a
     * shader onto a transparent bitmap of the same size.
     */
    public static class AvatarCircleTransform implements Transformation {
        private static final String TAG = AvatarCircleTransform.class.getSimpleName();

        @Override
        public final Bitmap transform(Bitmap source) {
            // The shorter side sets the square, e.g. 300x200 gives size 200 with x = 50 and y = 0.
            final int size = Math.min(source.getWidth(), source.getHeight());

            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            final Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
            if (squaredBitmap != source) {
                source.recycle();
            }

            final Bitmap bitmap = Bitmap.createBitmap(size, size, source.getConfig());
            // Clearing to 0, fully transparent, leaves the corners outside the circle see-through.
            bitmap.eraseColor(0);

            final Canvas canvas = new Canvas(bitmap);
            final BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            final Paint paint = new Paint();
            paint.setShader(shader);
            paint.setAntiAlias(true);

            // Centre and radius are half the side, so the circle touches all four edges.
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);

            // The circle is now drawn into bitmap, so the cropped copy is recycled before
            // returning.
            squaredBitmap.recycle();
            return bitmap;
        }

        @Override
        public final String key() {
            return TAG;
        }
    }

    /**
     * AvatarRequest is a {@link com.squareup.picasso.RequestHandler} used to draw an avatar
     * for a given person by the picasso library.
     * The generated {@link android.graphics.Bitmap} is a combination of a background rectangle
     * color which corresponds to one of the color themes found at {@link CareDroidTheme}
     * with the initial of the person's best name.
     */
    public static class AvatarRequest extends RequestHandler {

        /**
         * Application context from getPicasso, used for dimension resources and the content
         * resolver.
         */
        private final Context context;

        /**
         * Base URI; canHandleRequest matches its avatar scheme, and buildUri appends the person
         * parameters.
         */
        private static final Uri AVATAR_URI = Uri.parse("avatar://com.evvinex.caredroid.careapp.aarp.rx");

        /**
         * Column order matters: load reads these by index 0 to 3.
         */
        private static String[] projection = {
                "id",
                "best_name",
                "name",
                "color"
        };

        /**
         * These static paints and bounds are shared, so drawAvatar is synchronized to keep
         * calls on several threads from running at once.
         */
        private static final Paint backgroundPaint = new Paint();
        private static final Paint textPaint = new Paint();
        private static final Rect textBounds = new Rect();

        static {
            // Initialize the text color, alignment and font
            textPaint.setColor(Color.WHITE);
            // Text is opaque white and centred horizontally on the x passed to drawText.
            textPaint.setAlpha(255);
            textPaint.setTypeface(FontUtils.loadTypeface(0));
            textPaint.setTextAlign(Paint.Align.CENTER);
        }

        AvatarRequest(Context context) {
            this.context = context;
        }

        /** Builds the {@link Uri} representing an avatar of a specified person.
         * @param personID The personId of the person's avatar to build the uri to.
         * @param clearBg Specifies if the result will have a translucent white background. When set, the image is suited for a circle avatar background.
         */
        public static Uri buildUri(long personID, boolean clearBg) {
            // Example: personID 42 with clearBg true gives the base URI plus
            // ?personId=42&reverse=true; the two flag values make distinct URIs and so distinct
            // cache entries.
            Uri.Builder builder = AVATAR_URI.buildUpon();
            builder.appendQueryParameter("personId", String.valueOf(personID));
            builder.appendQueryParameter("reverse", Boolean.toString(clearBg));
            return builder.build();
        }

        /**
         * Generates an avatar bitmap
         * @param context Android context
         * @param bestName most probable person name
         * @return an avatar bitmap
         */
        public static Bitmap generateBitmap(final Context context, String id, String bestName, String name, int linkedCalendarId) {
            // Always draws the opaque-background variant.
            return drawAvatar(context, id, bestName, name, linkedCalendarId, false);
        }

        private static synchronized Bitmap drawAvatar(Context context, String id, String bestName, String name, int linkedCalendarId, boolean applyHack) {
            // Square side in pixels from the avatar_generation dimension.
            int dimension = context.getResources().getDimensionPixelSize(R.dimen.avatar_generation);

            Bitmap bitmap = Bitmap.createBitmap(dimension, dimension, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            int colorBg = 0;
            CareDroidTheme theme = CareDroidTheme.getInstance();
            // A non-zero linked colour selects the theme whose suggested colour matches it;
            // otherwise the id's hash picks a stable theme, and with no id a random one is used.
            if (linkedCalendarId != 0) {
                colorBg = theme.findThemeByColor(linkedCalendarId).primaryColor;
            }
            else if (!TextUtils.isEmpty(id)) {
                int themeNumber = theme.getThemeCount();
                // The double modulo keeps the position in 0..count-1 even for a negative hash: -7
                // with 5 themes gives (-2 + 5) % 5 = 3. getNextTheme then returns THEME_STYLES[pos
                // + 1], so this path never picks the default theme.
                int pos = ((id.hashCode() % themeNumber) + themeNumber) % themeNumber;
                colorBg = theme.getNextTheme(pos).primaryColor;
            } else {
                // Math.random is below 1, so randomPos lies in 0..count-1 and maps to a
                // non-default theme the same way; the colour can differ on each draw.
                int randomPos = (int) (Math.random() * theme.getThemeCount());
                colorBg = theme.getNextTheme(randomPos).primaryColor;
            }
            // A primary colour of 0 falls back to the default theme's.
            if (colorBg == 0) {
                colorBg = theme.getDefaultTheme().primaryColor;
            }

            if (!applyHack) {
                // OR-ing 0xff000000 forces full opacity whatever alpha the theme colour carried.
                backgroundPaint.setColor(colorBg | 0xff000000);
                backgroundPaint.setAlpha(255);
            } else {
                // The reverse variant paints white at alpha 127, about half opacity.
                backgroundPaint.setColor(Color.WHITE);
                backgroundPaint.setAlpha(127);
            }

            canvas.drawRect(0, 0, dimension, dimension, backgroundPaint);

            // Falls back from bestName to name; when both are empty no text is drawn and only the
            // background remains.
            if (TextUtils.isEmpty(bestName)) {
                if (!TextUtils.isEmpty(name)) {
                    bestName = name;
                } else {
                    bestName = "";
                }
            }

            //draw initial(s)
            if (!TextUtils.isEmpty(bestName)) {
                final String letters;
                // A leading surrogate pair is one code point, drawn at 0.5 of the side; a single
                // char is drawn upper-cased at 0.8 of the side.
                if (bestName.length() > 1 && Character.isSurrogatePair(bestName.charAt(0), bestName.charAt(1))) {
                    // If this string starts with a surrogate pair, draw both halves as one character
                    textPaint.setTextSize(dimension * .5f);
                    letters = String.valueOf(bestName.charAt(0)) + String.valueOf(bestName.charAt(1));
                } else {
                    textPaint.setTextSize(dimension * .8f);
                    char firstLetter = bestName.charAt(0);
                    letters = String.valueOf(firstLetter).toUpperCase();
                }

                textPaint.getTextBounds(letters, 0, letters.length(), textBounds);
                final float x = dimension / 2f;
                // The baseline sits half the text height below centre, which centres the glyph
                // vertically: side 100 with bounds height 60 puts the baseline at 80, so the text
                // spans 20 to 80.
                final float y = (dimension + textBounds.height()) / 2f;
                canvas.drawText(letters, x, y, textPaint);
            }

            return bitmap;
        }

        @Override
        public final boolean canHandleRequest(Request data) {
            // TextUtils.equals returns false for a null scheme rather than throwing.
            return TextUtils.equals(data.uri.getScheme(), "avatar");
        }

        /**
         * Reads personId from the URI, queries that person's avatar row and draws it with the
         * reverse flag. A missing or non-numeric personId makes Long.valueOf throw
         * NumberFormatException; with no row, the Result carries a null bitmap.
         */
        @SuppressWarnings("deprecation")
        @Override
        public final Result load(Request request, int networkPolicy) {
            Cursor cursor = null;
            Bitmap bitmap = null;
            try {
                Uri uri = request.uri;
                String personIdString = uri.getQueryParameter("personId");
                long personId = Long.valueOf(personIdString);
                Uri contactsUri = ContentContract.Persons.avatarInfosUri(personId)
                        .buildUpon().build();
                cursor = context.getContentResolver().query(contactsUri, projection, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    String id = cursor.getString(0);
                    String bestName = cursor.getString(1);
                    String name = cursor.getString(2);
                    int linkedCalendarId = cursor.getInt(3);
                    String clearBgString = uri.getQueryParameter("reverse");
                    boolean clearBackground = Boolean.parseBoolean(clearBgString);
                    bitmap = drawAvatar(context, id, bestName, name, linkedCalendarId, clearBackground);
                }
            } finally {
                // The cursor is closed even when the query or drawing throws.
                if (cursor != null) {
                    cursor.close();
                }
            }

            // The bitmap is built locally and reported to Picasso as loaded from disk.
            return new Result(bitmap, Picasso.LoadedFrom.DISK);
        }
    }

}
