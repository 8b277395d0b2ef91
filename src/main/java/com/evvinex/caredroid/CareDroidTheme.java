/*
 * Holds the app's colour themes as a process-wide singleton: createInstance resolves each listed
 * style once into a Theme of colours keyed by style id, and getInstance returns it afterwards,
 * throwing if called first. The current theme is the override when one is set, otherwise the
 * default; the colour getters and the static helpers for inflaters and dialog buttons all read
 * through getTheme. findThemeByColor and getNextTheme let callers, such as the avatar drawing, map
 * a stored colour or an index to a theme.
 */
package com.evvinex.caredroid;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.support.annotation.StyleRes;
import android.support.v4.view.LayoutInflaterCompat;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.compat.CompatLayoutInflaterFactory;

import java.util.HashMap;

public class CareDroidTheme {

    /**
     * Index 0 is the default theme; getNextTheme and getThemeCount rely on this order, and every
     * Theme reads indexes 0 and 1 for everyoneColor and defaultBelovedColor.
     */
    private static final int[] THEME_STYLES = new int[] {
            R.style.Theme_CZ_Dynamic_Default,
            R.style.Theme_CZ_Dynamic_EvviNex1,
            R.style.Theme_CZ_Dynamic_EvviNex2,
            R.style.Theme_CZ_Dynamic_EvviNex3,
            R.style.Theme_CZ_Dynamic_EvviNex4,
            R.style.Theme_CZ_Dynamic_EvviNex5};

    /**
     * One Theme per style id, all resolved in the constructor.
     */
    private final HashMap<Integer, Theme> themes = new HashMap<>();
    /**
     * overrideTheme, when non-null, wins over defaultTheme in getTheme.
     */
    private Theme overrideTheme, defaultTheme;
    private Context appContext;

    private static final Object LOCK = new Object();
    private static CareDroidTheme instance = null;

    private CareDroidTheme(Context context) {
        this.appContext = context.getApplicationContext();
        for (int themeStyleId : THEME_STYLES) {
            themes.put(themeStyleId, new Theme(appContext, themeStyleId));
        }

        defaultTheme = themes.get(R.style.Theme_CZ_Dynamic_Default);
    }

    /**
     * Must run once before getInstance; a second call throws IllegalStateException.
     */
    public static void createInstance(Context context) {
        synchronized (LOCK) {
            if (instance != null) {
                throw new IllegalStateException("CareDroidTheme instance already created.");
            }
            instance = new CareDroidTheme(context);
        }
    }

    /**
     * Creates the instance when the view is shown in edit mode, so graphical editing mode keeps working.
     * @param view The view being edited.
     */
    public static void createInstanceForEditMode(View view) {
        // Outside edit mode nothing happens.
        if (view.isInEditMode()) {
            try {
                createInstance(view.getContext());
            } catch (Exception e) {
                // Ignored, the instance may already exist
            }
        }
    }

    /**
     * Throws until createInstance has run; nothing here clears the instance once set.
     */
    public static CareDroidTheme getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                throw new IllegalStateException("CareDroidTheme is not created. Did you call createInstance?");
            }
        }
        return instance;
    }

    /**
    * Creates a new {@link android.view.LayoutInflater} which handles theme-dependent Views.
    * @param baseContext The base {@link android.content.Context}.
    * @return a new {@link android.view.LayoutInflater}.
    */
    public static LayoutInflater createThemedInflater(Context baseContext) {
        CareDroidTheme theme = CareDroidTheme.getInstance();
        Theme the = theme.getTheme();
        // Wrapping the base context with the current style makes inflated views resolve theme
        // attributes from it; the clone leaves the base inflater untouched, and the compat factory
        // receives the base inflater's Factory2.
        Context c = new ContextThemeWrapper(baseContext, the.styleRes);
        LayoutInflater content = LayoutInflater.from(baseContext);
        LayoutInflater themedContent = content.cloneInContext(c);
        LayoutInflaterCompat.setFactory(themedContent, new CompatLayoutInflaterFactory(content.getFactory2()));
        return themedContent;
    }

    public static void applyButtonColors(AlertDialog dialog) {
        // All three buttons get the current accent colour; a button is skipped when getButton
        // returns null.
        int accentColor = CareDroidTheme.getInstance().getTheme().accentColor;
        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (button != null) {
            button.setTextColor(accentColor);
        }
        button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (button != null) {
            button.setTextColor(accentColor);
        }
        button = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        if (button != null) {
            button.setTextColor(accentColor);
        }
    }

    public final void setOverrideTheme(Theme overrideTheme) {
        this.overrideTheme = overrideTheme;
    }

    /**
     * The invite screens show the default theme, whichever beloved's theme is current; cleared by
     * setOverrideTheme(null).
     */
    public final void applyInviteTheme() {
        setOverrideTheme(getDefaultTheme());
    }

    public final void resetDefaultTheme() {
        synchronized (LOCK) {
            // Same effect as useDefaultTheme, but taken under LOCK.
            defaultTheme = getDefaultTheme();
        }
    }

    public final Theme getTheme() {
        return overrideTheme == null ? defaultTheme : overrideTheme;
    }

    @ColorInt
    public final int getPrimaryColor() {
        return getTheme().primaryColor;
    }

    @ColorInt
    public final int getPrimaryDarkColor() {
        return getTheme().primaryDarkColor;
    }

    @ColorInt
    public final int getAccentColor() {
        return getTheme().accentColor;
    }

    @ColorInt
    public final int getReportColor() {
        return getTheme().reportColor;
    }

    @ColorInt
    public final int getLabelColor() {
        return getTheme().labelColor;
    }

    public final Theme getDefaultTheme() {
        return themes.get(R.style.Theme_CZ_Dynamic_Default);
    }

    public final void useDefaultTheme() {
        defaultTheme = getDefaultTheme();
    }

    public final void setDefaultThemeByColor(int color) {
        defaultTheme = findThemeByColor(color);
    }

    /**
     * Example: a stored colour 0x123456 becomes 0xFF123456 before it is compared with each
     * suggestedColor; with no match, the default theme is returned.
     */
    public final Theme findThemeByColor(int color) {
        Theme theme = getDefaultTheme();
        color = color | 0xFF000000;
        for (Theme t : themes.values()) {
            if (t.suggestedColor == color) {
                theme = t;
                break;
            }
        }
        return theme;
    }

    /**
     * Returns the theme after position in THEME_STYLES, e.g. 0 gives the first non-default theme;
     * a position at or past the last index wraps to index 0, the default.
     */
    public final Theme getNextTheme(int position) {
        int nextTheme = THEME_STYLES[0];
        if (position < THEME_STYLES.length - 1) {
            nextTheme = THEME_STYLES[position + 1];
        }
        return themes.get(nextTheme);
    }

    public final int getThemeCount() {
        // Counts the themes minus the default, 5 for six styles, so 0..count-1 passed to
        // getNextTheme reaches every non-default theme.
        return themes.size() - 1;
    }

    /**
     * Colours resolved from one style; all fields are public and mutable.
     */
    public static final class Theme {
        private final Context context;

        public int styleRes;

        @ColorInt
        public int suggestedColor;
        @ColorInt
        public int primaryColor;
        @ColorInt
        public int primaryDarkColor;
        @ColorInt
        public int accentColor;
        @ColorInt
        public int reportColor;
        @ColorInt
        public int labelColor;
        /** The theme's own colour (its suggested colour). */
        @ColorInt
        public int color;
        @ColorInt
        public int statusBarColor;
        /** The colour of "everyone", the default theme's suggested colour. */
        @ColorInt
        public int everyoneColor;
        /** The colour a beloved without one gets, the first beloved theme's suggested colour. */
        @ColorInt
        public int defaultBelovedColor;

        public Theme(Context context, @StyleRes int styleRes) {
            this.context = context;
            this.styleRes = styleRes;

            suggestedColor = resolveColor(context, styleRes, R.attr.colorSuggested);
            primaryColor = resolveColor(context, styleRes, android.support.design.R.attr.colorPrimary);
            primaryDarkColor = resolveColor(context, styleRes, android.support.design.R.attr.colorPrimaryDark);
            accentColor = resolveColor(context, styleRes, android.support.design.R.attr.colorAccent);
            reportColor = resolveColor(context, styleRes, R.attr.colorReport);
            labelColor = resolveColor(context, styleRes, R.attr.colorLabel);
            // color and statusBarColor copy suggestedColor and primaryDarkColor; everyoneColor and
            // defaultBelovedColor come from styles 0 and 1 whatever this theme's style is.
            color = suggestedColor;
            statusBarColor = primaryDarkColor;
            everyoneColor = resolveColor(context, THEME_STYLES[0], R.attr.colorSuggested);
            defaultBelovedColor = resolveColor(context, THEME_STYLES[1], R.attr.colorSuggested);
        }

        @SuppressWarnings("deprecation")
        private static @ColorInt int resolveColor(Context context, @StyleRes int styleRes, @AttrRes int attrRes) {
            // Resolves the attribute in the given style to a colour resource id, then looks up
            // that colour; the TypedArray is recycled after use.
            TypedArray attributes = context.getTheme().obtainStyledAttributes(
                    styleRes,
                    new int[]{attrRes});

            int color = context.getResources().getColor(attributes.getResourceId(0, 0));
            attributes.recycle();

            return color;
        }
    }
}
