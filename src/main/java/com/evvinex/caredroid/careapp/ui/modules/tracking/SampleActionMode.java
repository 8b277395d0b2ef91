/*
 * Action mode for a selected tracking sample that adds an edit item to the delete-and-undo
 * behaviour it inherits. The constructor installs a SampleUndoAction as the entity action, and
 * onEntityActionItemClicked later casts it back to start an edit. When the undo snack bar goes
 * away, the person's data is synced.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.view.ActionMode;
import android.view.MenuItem;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityUndeleteActionMode;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;

public final class SampleActionMode extends EntityUndeleteActionMode<Sample> {

    public SampleActionMode(@NonNull Activity activity, @NonNull Uri uri, @NonNull ModuleCallback callback) {
        super(activity);
        setEntityAction(new SampleUndoAction(activity, uri, callback));
    }

    @Override
    public final boolean onEntityActionItemClicked(final ActionMode mode, final MenuItem item) {
        boolean result = false;
        if (item.getItemId() == R.id.action_mode_module_edit) {
            // The cast holds only because the constructor installed a SampleUndoAction; any other
            // entity action would throw ClassCastException here.
            final SampleUndoAction action = (SampleUndoAction) getEntityAction();
            action.onEditSampleAsked();
            mode.finish();
            result = true;
        } else {
            result = super.onEntityActionItemClicked(mode, item);
        }
        return result;
    }

    @Override
    protected final String getSnackBarUndoMessage() {
        return getActivity().getString(R.string.module_tracking_viewer_undo_delete);
    }

    @Override
    protected final void onSnackBarDismissed() {
        // The activity may already be gone when the snack bar is dismissed; in that case the sync
        // is skipped.
        if (getActivity() != null) {
            long personId = ModuleUri.getPersonId(getEntityAction().getUri());
            // The person id comes from the sample URI. 42 matches Config.getContentType.
            UiUtils.sync(getActivity(), personId, 42);
        }
    }

    @Override
    public final int getMenuResId() {
        return R.menu.action_mode_edit_delete;
    }
}
