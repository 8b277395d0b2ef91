/*
 * Binds the fragment's view fields to views found by id in the given layout, and clears them again
 * on unbind. Each lookup is a required one: a missing view, or one of the wrong type, makes the
 * constructor throw instead of leaving a field null. unbind may run only once per binding.
 */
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
    /**
     * Set in the constructor and set to null by unbind, which is how a second unbind is detected.
     */
    protected T target;

    @UiThread
    public AdherenceFragment_ViewBinding(T target, View view) {
        this.target = target;
        target.mToolbar = Utils.findRequiredViewAsType(view, R.id.module_adherence_toolbar, "field 'mToolbar'", Toolbar.class);
        target.mFragmentViewPagerTabs = Utils.findRequiredViewAsType(view, R.id.module_adherence_pager_tabs, "field 'mFragmentViewPagerTabs'", TabLayout.class);
        target.mFragmentViewPager = Utils.findRequiredViewAsType(view, R.id.module_adherence_week_day_pager, "field 'mFragmentViewPager'", ViewPager.class);
        target.mOverlappingPaneLayout = Utils.findRequiredViewAsType(view, R.id.module_adherence_overlapping_pane, "field 'mOverlappingPaneLayout'", OverlappingPaneLayout.class);
        target.mAdherenceCalendarViewPager = Utils.findRequiredViewAsType(view, R.id.module_adherence_calendar_pager, "field 'mAdherenceCalendarViewPager'", ViewPager.class);
        // The two tab roots are bound as plain Views with no type check, unlike the typed lookups
        // around them.
        target.mLeftTab = Utils.findRequiredView(view, R.id.module_adherence_schedule_left_hint, "field 'mLeftTab'");
        target.mRightTab = Utils.findRequiredView(view, R.id.module_adherence_schedule_right_hint, "field 'mRightTab'");
        target.mRightTabCircle = Utils.findRequiredViewAsType(view, R.id.module_adherence_schedule_right_hint_circle, "field 'mRightTabCircle'", ImageView.class);
        target.mLeftTabCircle = Utils.findRequiredViewAsType(view, R.id.module_adherence_schedule_left_hint_circle, "field 'mLeftTabCircle'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind throws rather than passing silently.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target reference is cleared first so that any later call hits the guard above.
        this.target = null;
        target.mToolbar = null;
        target.mFragmentViewPagerTabs = null;
        target.mFragmentViewPager = null;
        target.mOverlappingPaneLayout = null;
        target.mAdherenceCalendarViewPager = null;
        target.mLeftTab = null;
        target.mRightTab = null;
        target.mRightTabCircle = null;
        target.mLeftTabCircle = null;
    }
}
