/*
 * Runnable that first checks, through ensureView, that the SyncTodosTask's fragment has its view.
 * If so, it notifies the person's to-dos uri so the to-do loaders reload, then starts a sync for
 * that person. If ensureView returns false it does nothing.
 */
package com.evvinex.caredroid.careapp.ui.modules.todos;

import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;

class TodosFragmentSyncTodosTaskRunnable
                          implements Runnable
{

    private TodosFragment.SyncTodosTask syncTodosTask;

    TodosFragmentSyncTodosTaskRunnable(TodosFragment.SyncTodosTask task)
    {
        syncTodosTask = task;
    }

    @Override
    public void run()
    {
        if (syncTodosTask.fragment.ensureView())
        {
            final long personId = ModuleUri.getPersonId(syncTodosTask.fragment.getUri());
            TodosAdapter.notifyTodosChanges(syncTodosTask.fragment.getActivity(), personId);
            UiUtils.sync(syncTodosTask.fragment.getBaseActivity(), personId, new Integer[] { Integer.valueOf(5) });
        }
    }
}
