/*
 * Binds and clears the fragment's three view fields: the preview WebView, the swipe refresh layout
 * and the toolbar. The constructor looks each view up by id in the inflated layout and fails,
 * naming the quoted field, when one is missing or of another type. unbind sets the fields back to
 * null and refuses a second call.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.share;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;

public class MedicationSharePreviewFragment_ViewBinding<T extends MedicationSharePreviewFragment> implements Unbinder
{
    protected T target;

    @UiThread
    public MedicationSharePreviewFragment_ViewBinding(T target, View source)
    {
        this.target = target;

        target.mSharePreview = Utils.findRequiredViewAsType(source, R.id.module_medications_share_preview, "field 'mSharePreview'", WebView.class);
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.module_medications_share_preview_swipe_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayoutExt.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.module_medications_share_preview_toolbar, "field 'mToolbar'", Toolbar.class);
    }

    @Override
    @CallSuper
    public void unbind()
    {
        T target = this.target;
        if (target == null)
        {
            // Clearing target at the end of unbind makes any repeated call throw here.
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.mSharePreview = null;
        target.mSwipeRefreshLayout = null;
        target.mToolbar = null;

        this.target = null;
    }
}
