/*
 * Binds the inbox fragment's list view and routes its item click and long-click events to the
 * fragment's handlers, then undoes all of it in unbind. The constructor looks up the required
 * view, casts it into mInboxList and keeps it in view2131690211, so unbind can remove both
 * listeners from the same view. unbind may run once per binding.
 */
package com.evvinex.caredroid.careapp.ui.modules.inbox;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.DelegateNonScrollEventListView;

public class InboxConversationsFragment_ViewBinding<T extends InboxConversationsFragment> implements Unbinder
{
    protected T target;

    private View view2131690211;

    @UiThread
    public InboxConversationsFragment_ViewBinding(final T target, View source)
    {
        this.target = target;

        View view;
        // findRequiredView fails when the id is absent from source; the description names the
        // field and both handlers for that error message.
        view = Utils.findRequiredView(source, R.id.module_inbox_conversations_list, "field 'mInboxList', method 'onConversationClickAsked', and method 'onConversationLongClickAsked'");
        target.mInboxList = Utils.castView(view, R.id.module_inbox_conversations_list, "field 'mInboxList'", DelegateNonScrollEventListView.class);
        view2131690211 = view;
        ((AdapterView<?>)view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                target.onConversationClickAsked(parent, itemView, position, id);
            }
        });
        ((AdapterView<?>)view).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id) {
                // The handler's return value passes straight through, so it decides whether the
                // long press is consumed.
                return target.onConversationLongClickAsked(parent, itemView, position, id);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind()
    {
        T target = this.target;
        if (target == null)
        {
            // A second unbind throws, because target is cleared at the end of the first.
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Bindings
        target.mInboxList = null;
        ((AdapterView<?>)view2131690211).setOnItemClickListener(null);
        ((AdapterView<?>)view2131690211).setOnItemLongClickListener(null);
        view2131690211 = null;

        // Cleared last, after the listeners are removed, so the null check above marks a finished
        // unbind.
        this.target = null;
    }
}
