/*
 * Sets Calligraphy's default font and maps four Font constants to asset paths taken from string
 * resources. It then loads typefaces from those paths and applies one to a view tree. init must
 * run first, because it fills fontPaths and assets, which loadTypeface reads.
 */
package com.evvinex.caredroid.careapp.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.support.annotation.IntDef;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.R;

import java.util.HashMap;
import java.util.Map;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public final class FontUtils {

    private static final Map<Integer, String> fontPaths = new HashMap<>();
    private static AssetManager assets;

    private FontUtils() {
        throw new AssertionError();
    }

    public static void init(Context context) {

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(context.getString(R.string.default_font))
                .setFontAttrId(R.attr.fontPath)
                .build());

        fontPaths.put(Font.IDEALSANS_BOOK, context.getString(R.string.idealsans_book_pro));
        fontPaths.put(Font.IDEALSANS_BOOKI, context.getString(R.string.idealsans_bookitalic_pro));
        fontPaths.put(Font.IDEALSANS_MEDIUM, context.getString(R.string.idealsans_medium_pro));
        fontPaths.put(Font.IDEALSANS_MEDIUMI, context.getString(R.string.idealsans_mediumitalic_pro));

        assets = context.getResources().getAssets();
    }

    /**
     * Applies the book weight to view and, through applyTypeface, to every TextView below it.
     */
    public static void apply(View view) {

        applyTypeface(view, loadTypeface(Font.IDEALSANS_BOOK));
    }

    public static void applyTypeface(View view, Typeface typeface) {

        // Checked before ViewGroup, so any TextView subclass gets the typeface directly; views
        // that are neither are left unchanged.
        if (view instanceof TextView) {
            ((TextView)view).setTypeface(typeface);
        }
        else if (view instanceof ViewGroup) {

            ViewGroup group = (ViewGroup)view;
            int childrenCount = group.getChildCount();

            for (int i = 0; i < childrenCount; i++) {
                applyTypeface(group.getChildAt(i), typeface);
            }
        }
    }

    public static Typeface loadTypeface(@Font int fontType) {

        // A fontType that init never registered gives a null path here.
        String fontPath = fontPaths.get(fontType);
        Typeface typeface = TypefaceUtils.load(assets, fontPath);
        return typeface;
    }

    @IntDef({Font.IDEALSANS_BOOK, Font.IDEALSANS_BOOKI, Font.IDEALSANS_MEDIUM, Font.IDEALSANS_MEDIUMI})
    public @interface Font {
        int IDEALSANS_BOOK = 0;
        int IDEALSANS_BOOKI = 1;
        int IDEALSANS_MEDIUM = 2;
        int IDEALSANS_MEDIUMI = 3;
    }
}
