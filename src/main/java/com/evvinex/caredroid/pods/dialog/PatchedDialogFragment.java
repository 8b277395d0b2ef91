package com.evvinex.caredroid.pods.dialog;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * DialogFragment that works around two faults of the platform one: a retained dialog is no longer
 * dismissed when its view is destroyed on a configuration change, and showing or dismissing it
 * after the host saved its state no longer throws.
 */
public class PatchedDialogFragment extends DialogFragment {

    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            // Without a dismiss message, destroying the view on a configuration change does not
            // dismiss a retained dialog.
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void show(final FragmentManager manager, final String tag) {
        final FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        // Allowing state loss keeps a show after onSaveInstanceState from throwing. This add may
        // not be restored with the host.
        ft.commitAllowingStateLoss();
    }

    @Override
    public int show(final FragmentTransaction transaction, final String tag) {
        transaction.add(this, tag);
        return transaction.commitAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        // After the state is saved, a plain dismiss would throw, so the dismissal is allowed to be
        // lost instead.
        if (isStateSaved()) {
            dismissAllowingStateLoss();
        } else {
            super.dismiss();
        }
    }
}
