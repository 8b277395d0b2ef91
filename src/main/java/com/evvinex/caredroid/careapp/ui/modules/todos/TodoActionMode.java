package com.evvinex.caredroid.careapp.ui.modules.todos;

import android.app.Activity;
import android.net.Uri;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Todo;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityDeleteAction;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityDeleteActionMode;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.utils.ModuleUtils;

/**
 * Delete action mode for to-dos; all deletion work goes to TodoDeleteAction.
 */
public final class TodoActionMode extends EntityDeleteActionMode<Todo> {
    public TodoActionMode(Activity activity, Uri uri, ModuleCallback moduleCallback) {
        super(activity);
        // The base mode works through this action.
        setEntityAction(new TodoDeleteAction(activity, uri, moduleCallback));
    }

    static final class TodoDeleteAction extends EntityDeleteAction {
        TodoDeleteAction(Activity activity, Uri uri, ModuleCallback moduleCallback) {
            super(activity, uri, moduleCallback);
        }

        @Override
        public final long getEntityId() {
            // The id to delete comes from the uri given at construction.
            return ModuleUri.getEntityId(getUri());
        }

        @Override
        public final void onFinishActionAsked() {
            // If the activity is gone, the notify and the sync are skipped, but the callback and
            // analytics below still run.
            if (getActivity() != null) {
                Content.getInstance().getSyncableDao(Todo.class, true).notifyContentChanges();
                // 5 is the to-dos content type of TodosFragment.
                UiUtils.sync(getActivity(), ModuleUri.getPersonId(getUri()), new Integer[]{5});
            }
            // The module is told to go on to the finish uri derived from the current one.
            getModuleCallback().onModuleActionAsked(ModuleUtils.finishUri(getUri()));
            Analytics.getInstance().trackModuleEvent("Item removed", "To-do");
        }
    }
}
