package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.overlapping.OverlappingPaneLayout;

public class AdherenceFragment_ViewBinding<T extends AdherenceFragment> implements Unbinder {
    protected T target;

    @UiThread
    public AdherenceFragment_ViewBinding(T t, View view) {
        this.target = t;
        // Each lookup throws if the view is missing from the layout or has the wrong type.
        t.mToolbar = Utils.findRequiredViewAsType(view, R.id.module_adherence_toolbar, "field 'mToolbar'", Toolbar.class);
        t.mFragmentViewPagerTabs = Utils.findRequiredViewAsType(view, R.id.module_adherence_pager_tabs, "field 'mFragmentViewPagerTabs'", TabLayout.class);
        t.mFragmentViewPager = Utils.findRequiredViewAsType(view, R.id.module_adherence_week_day_pager, "field 'mFragmentViewPager'", ViewPager.class);
        t.mOverlappingPaneLayout = Utils.findRequiredViewAsType(view, R.id.module_adherence_overlapping_pane, "field 'mOverlappingPaneLayout'", OverlappingPaneLayout.class);
        t.mAdherenceCalendarViewPager = Utils.findRequiredViewAsType(view, R.id.module_adherence_calendar_pager, "field 'mAdherenceCalendarViewPager'", ViewPager.class);
        // The two hint tabs are bound as plain views; only their circles need the image view type.
        t.mLeftTab = Utils.findRequiredView(view, R.id.module_adherence_schedule_left_hint, "field 'mLeftTab'");
        t.mRightTab = Utils.findRequiredView(view, R.id.module_adherence_schedule_right_hint, "field 'mRightTab'");
        t.mRightTabCircle = Utils.findRequiredViewAsType(view, R.id.module_adherence_schedule_right_hint_circle, "field 'mRightTabCircle'", ImageView.class);
        t.mLeftTabCircle = Utils.findRequiredViewAsType(view, R.id.module_adherence_schedule_left_hint_circle, "field 'mLeftTabCircle'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T t = this.target;
        // Unbinding twice throws, because the target is cleared on the first call.
        if (t == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clears the target and every bound field so the fragment keeps no views after unbind.
        this.target = null;
        t.mToolbar = null;
        t.mFragmentViewPagerTabs = null;
        t.mFragmentViewPager = null;
        t.mOverlappingPaneLayout = null;
        t.mAdherenceCalendarViewPager = null;
        t.mLeftTab = null;
        t.mRightTab = null;
        t.mRightTabCircle = null;
        t.mLeftTabCircle = null;
    }
}
