/*
 * Renders as a full-width bar filled with the divider color in place of a normal preference row,
 * with its height taken from the theme's small list item height.
 */
package com.evvinex.caredroid.careapp.ui.common.preferences;

import android.content.Context;
import android.preference.Preference;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.view.ViewGroup;
import android.util.TypedValue;

import com.evvinex.caredroid.careapp.R;

public class SeparatorPreference extends Preference {


    public SeparatorPreference(Context context) {
        super(context);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // A plain View draws only its background; the background color is what makes it visible.
        final View separatorView = new View(getContext());
        final TypedValue heightValue = new TypedValue();
        // Passing true follows a theme reference down to the final dimension, and getDimension
        // converts it to pixels using the display metrics.
        getContext().getTheme().resolveAttribute(
                android.R.attr.listPreferredItemHeightSmall, heightValue, true);
        separatorView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) heightValue.getDimension(getContext().getResources().getDisplayMetrics())
        ));
        // Passing a null theme resolves the color resource without theme attributes.
        separatorView.setBackgroundColor(
                ResourcesCompat.getColor(getContext().getResources(), R.color.divider, null));
        return separatorView;
    }
}
