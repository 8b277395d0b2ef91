/*
 * Sets the three view fields of a journals fragment from a root view and clears them again on
 * unbind. The constructor looks up each id as a required view of the given type; unbind sets the
 * fields and the stored target to null, so a second unbind throws.
 */
package com.evvinex.caredroid.careapp.ui.modules.journals;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnLayout;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;

public class JournalsFragment_ViewBinding<T extends JournalsFragment> implements Unbinder {
    protected T target;

    @UiThread
    public JournalsFragment_ViewBinding(T target, View source) {
        this.target = target;

        // Each lookup fails at bind time if the id is missing or the view has another type, not
        // later at first use.
        target.mJournalsList = Utils.findRequiredViewAsType(source, R.id.module_journal_list, "field 'mJournalsList'", ListView.class);
        target.mQuickReturnLayout = Utils.findRequiredViewAsType(source, R.id.module_journal_quick_return, "field 'mQuickReturnLayout'", QuickReturnLayout.class);
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.module_journal_swipe_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayoutExt.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // target is cleared at the end of the first unbind, which is why a repeated call ends
        // here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // After this, onSyncChanged sees a null quick-return layout and returns early.
        target.mJournalsList = null;
        target.mQuickReturnLayout = null;
        target.mSwipeRefreshLayout = null;

        this.target = null;
    }
}
