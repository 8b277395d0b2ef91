package com.evvinex.caredroid.careapp.ui.common.preferences;

import android.content.Context;
import android.preference.Preference;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import com.evvinex.caredroid.careapp.R;

/**
 * Preference rendering only a divider-colored blank area, used to separate groups of rows.
 */
public class SeparatorPreference extends Preference {


    public SeparatorPreference(Context context) {
        super(context);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // Space draws nothing by itself; the background color is what makes it visible.
        final Space separatorView = new Space(getContext());
        separatorView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        separatorView.setBackgroundColor(
                ResourcesCompat.getColor(getContext().getResources(), R.color.divider, null));
        return separatorView;
    }
}
