// Stand-in for the UserVoice SDK's DialogFragmentBugfixed (not served by any registry): a dialog
// fragment that, when retained, does not let its dialog be dismissed as its view is destroyed.
package com.uservoice.uservoicesdk.dialog;

import android.support.v4.app.DialogFragment;

public class DialogFragmentBugfixed extends DialogFragment {
    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }
}
