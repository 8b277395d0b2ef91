/*
 * A support Toolbar that always inflates with the CZToolbarTheme overlay. It drops its navigation
 * icon when its context chain leads to MainActivity. After inflation it forces its title and
 * subtitle views into existence so FontUtils can style them, then puts back the original text. The
 * static helpers let other code run the same MainActivity check and read the themed back icon.
 */
package com.evvinex.caredroid.careapp.ui.view.compat;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.activity.MainActivity;
import com.evvinex.caredroid.careapp.utils.FontUtils;

public class PatchedToolbar extends Toolbar {

    public final static String TAG = PatchedToolbar.class.getSimpleName();

    public PatchedToolbar(Context context) {
        this(context, null);
    }

    public PatchedToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.toolbarStyle);
    }

    public PatchedToolbar(Context context, AttributeSet attrs, int defStyle) {
        // themeContext wraps the caller's context before the superclass sees it, so theme lookups
        // resolve against CZToolbarTheme.
        super(themeContext(context), attrs, defStyle);

        // Hide the navigation icon when hosted by MainActivity
        if (!showsNavigationIcon(getContext())) {
            // Null the NavIcon -> don't display any icon
            setNavigationIcon(null);
        }
    }

    /**
     * Unwraps ContextWrapper layers one base context at a time: a ContextThemeWrapper around
     * MainActivity yields false. Reaching a context that is not a wrapper, or a null base, yields
     * true.
     */
    public static boolean showsNavigationIcon(final Context context) {
        Context ctx = context;
        do {
            if (ctx instanceof MainActivity) {
                return false;
            }

            if (!(ctx instanceof ContextWrapper)) {
                return true;
            }

            ctx = ((ContextWrapper) ctx).getBaseContext();
        } while (ctx != null);

        return true;
    }
    public static Drawable getBackIcon(final Context context) {
        // Reads actionModeCloseDrawable from the toolbar theme; the TypedArray is recycled before
        // the drawable is returned.
        TypedArray a = themeContext(context).obtainStyledAttributes(new int[] {R.attr.actionModeCloseDrawable});
        Drawable backIcon = a.getDrawable(0);
        a.recycle();
        return backIcon;
    }

    private static Context themeContext(Context context) {
        return new ContextThemeWrapper(context, R.style.CZToolbarTheme);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Saved first because the placeholder strings below overwrite the real title and subtitle
        // until they are restored.
        CharSequence title = getTitle();
        CharSequence subtitle = getSubtitle();

        /*
         * Force mTitleTextView and mSubtitleTextView to be created by the default implementations,
         * so the font can be applied to them.
         */
        setTitle("Force mTitleTextView to be created by calling setTitle()");
        setSubtitle("Force mSubtitleTextView to be created by calling setSubtitle()");

        FontUtils.apply(this);

        setTitle(title);
        setSubtitle(subtitle);
    }
}
