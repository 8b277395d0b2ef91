package com.evvinex.caredroid.careapp.ui.common.picker.internal.media.base;

import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.evvinex.caredroid.careapp.ui.common.picker.internal.base.Resource;

/**
 * A picked media file, with its size in pixels (as text) read from the file.
 */
public abstract class ResourceMedia implements Resource {

    public abstract String getHeight();

    public abstract String getWidth();

    /**
     * Reads only the file header. An empty path skips decoding, so the sizes keep their defaults.
     */
    private static BitmapFactory.Options readBounds(final String path) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (!TextUtils.isEmpty(path)) {
            BitmapFactory.decodeFile(path, options);
        }
        return options;
    }

    /**
     * @return the height in pixels of the image at this path, "0" if it can't be read.
     */
    protected String getHeight(final String path) {
        // Clamped so a missing or unreadable file reports "0", never a negative size.
        return String.valueOf(Math.max(readBounds(path).outHeight, 0));
    }

    /**
     * @return the width in pixels of the image at this path, "0" if it can't be read.
     */
    protected String getWidth(final String path) {
        return String.valueOf(Math.max(readBounds(path).outWidth, 0));
    }

    /**
     * @return the extension of the file (e.g. "jpg"), lower case, "" if it has none.
     */
    protected String getFileExtension(final String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // This can return empty for some names, for example ones with spaces. The text after the
        // last dot is used then.
        final String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        if (!TextUtils.isEmpty(extension)) {
            return extension.toLowerCase(java.util.Locale.US);
        }
        final int dot = path.lastIndexOf('.');
        // The dot must fall in the file name, not a folder: "/a.b/c" gives "" and "/x/My
        // Photo.JPG" gives "jpg".
        return dot >= 0 && dot > path.lastIndexOf('/') ? path.substring(dot + 1).toLowerCase(java.util.Locale.US) : "";
    }
}
