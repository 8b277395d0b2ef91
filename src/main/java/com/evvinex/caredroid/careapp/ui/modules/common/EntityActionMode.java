/*
 * Base callback for a contextual action mode that acts on one entity. onCreateActionMode inflates
 * the menu named by getMenuResId, and each item tap goes to onEntityActionItemClicked. Subclasses
 * store the EntityAction to run with setEntityAction and read it back with getEntityAction. The
 * activity is held weakly, so getActivity can return null.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.app.Activity;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.lang.ref.WeakReference;

public abstract class EntityActionMode
    implements ActionMode.Callback
{
    private       EntityAction        mEntityAction;
    private final WeakReference<Activity> mActivityRef;

    public EntityActionMode(Activity activity)
    {
        mActivityRef = new WeakReference<Activity>(activity);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu)
    {
        final MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(getMenuResId(), menu);
        // Returning true lets the action mode start; false would cancel it.
        return true;
    }

    public abstract int getMenuResId();

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu)
    {
        // False tells the framework that nothing in the menu was changed while preparing it.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode)
    {
        //DO NOTHING
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item)
    {
        return onEntityActionItemClicked(mode, item);
    }

    public abstract boolean onEntityActionItemClicked(ActionMode mode, MenuItem item);

    protected EntityAction getEntityAction()
    {
        // Null until a subclass calls setEntityAction.
        return mEntityAction;
    }

    protected void setEntityAction(EntityAction entityAction)
    {
        mEntityAction = entityAction;
    }

    protected Activity getActivity()
    {
        return mActivityRef.get();
    }
}
