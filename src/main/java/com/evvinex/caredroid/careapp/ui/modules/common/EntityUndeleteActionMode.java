package com.evvinex.caredroid.careapp.ui.modules.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v7.view.ActionMode;
import android.view.MenuItem;
import android.view.View;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.utils.ReflectUtils;

import java.lang.ref.WeakReference;

public abstract class EntityUndeleteActionMode<T extends BaseCachedModel> extends EntityDeleteActionMode<T> implements View.OnClickListener {

    private static final long SNACKBAR_DISMISSED_DELAY = 3000;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mDismissedRunnable = new Runnable() {
        @Override
        public void run() {
            onSnackBarDismissed();
        }
    };
    private WeakReference<Snackbar> mSnackbarRef;

    public EntityUndeleteActionMode(Activity activity) {
        super(activity);
    }
    
    // ------------------------------------------------------
    // Event handling
    // ------------------------------------------------------
    
    @Override
    public boolean onEntityActionItemClicked(ActionMode mode, MenuItem item) {
        boolean actionClicked = super.onEntityActionItemClicked(mode, item);

        if (actionClicked) {
            // If a snackbar already exists, we'll remove it to display a new one
            if (mSnackbarRef != null) {
                Snackbar snackbar = mSnackbarRef.get();
                   if (snackbar != null) {
                       mHandler.removeCallbacks(mDismissedRunnable);

                       //This dismisses the snack bar
                       snackbar.dismiss();
                       mSnackbarRef = null;
                   }
            }

            //This builds the snack bar undo message
            Snackbar snackBar = setupSnackBar();
            // Held weakly so this mode does not keep the view tree alive.
            mSnackbarRef = new WeakReference<>(snackBar);

            // We notify the dismissal after this specified amount of time
            mHandler.postDelayed(mDismissedRunnable, SNACKBAR_DISMISSED_DELAY);

            snackBar.show();
        }

        return actionClicked;
    }

    @Override
    public final void onClick(View v) {
        // Cancels the pending dismissal so an undo is not also reported as a dismissal.
        mHandler.removeCallbacks(mDismissedRunnable);
        onSnackBarUndoClicked();
    }

    /**
     * Called when the undo button was clicked
     */
    public void onSnackBarUndoClicked() {
        // Reverts the deletion/undeletion status by starting the operating as it was previously
        Class resolveSuperTypeArgument  = ReflectUtils.resolveSuperTypeArgument(getClass());
        EntityAction action = getEntityAction();
        // Starting the same action again toggles the deletion back; see
        // EntityUndeleteAction.start.
        action.start(resolveSuperTypeArgument);
    }

    /**
     * Called when the snackbar was dismissed, and a good time to remove its reference
     */
    protected abstract void onSnackBarDismissed();

    // ------------------------------------------------------
    // Internal methods
    // ------------------------------------------------------
    
    public Snackbar setupSnackBar() {
        // Needs a live activity; getActivity() is used without a null check.
        Snackbar bar = Snackbar.make(getActivity().findViewById(android.R.id.content), getSnackBarUndoMessage(), Snackbar.LENGTH_LONG);
        bar.setAction(R.string.undo_label, this);
        return bar;
    }

    protected abstract String getSnackBarUndoMessage();
}
