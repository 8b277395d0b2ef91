/*
 * Turns a click on the delete menu item into a start of the subclass's entity action, then closes
 * the action mode. The model class passed to start is the one ReflectUtils resolves from the
 * concrete subclass's class, not a value the caller supplies.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.app.Activity;
import android.support.v7.view.ActionMode;
import android.view.MenuItem;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.utils.ReflectUtils;

public abstract class EntityDeleteActionMode<T extends BaseCachedModel> extends EntityActionMode {

    public EntityDeleteActionMode(Activity activity) {
        super(activity);
    }

    // ------------------------------------------------------
    // Event handling
    // ------------------------------------------------------

    @Override
    public boolean onEntityActionItemClicked(ActionMode mode, MenuItem item) {
        boolean actionDeleteClicked = false;
        Activity activity = getActivity();

        // For any other item, or when the activity is gone, nothing starts, the mode stays open
        // and false is returned.
        if (item.getItemId() == R.id.action_mode_module_delete && activity != null) {
            // Resolve the generic accessor
            Class resolveSuperTypeArgument  = ReflectUtils.resolveSuperTypeArgument(getClass());
            EntityAction action = getEntityAction();

            // Begin trashing
            action.start(resolveSuperTypeArgument);
            
            // The flag goes true only once the action has been started, so the return value says
            // whether this handler consumed the click.
            actionDeleteClicked = true;
            
            // Close the action mode
            mode.finish();
        }

        return actionDeleteClicked;
    }

    // ------------------------------------------------------
    // Implements EntityActionMode
    // ------------------------------------------------------

    @Override
    public int getMenuResId() {
        return R.menu.action_mode_delete;
    }
}
