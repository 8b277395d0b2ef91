package com.evvinex.caredroid.careapp.ui.modules.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.evvinex.caredroid.careapp.R;

/**
 * Lets the user choose how often a reminder repeats, from every day to every week, and hands the
 * chosen daily recurrence rule (e.g. "FREQ=DAILY;INTERVAL=2") to its listener. The current rule
 * comes in the arguments under "bundle_event_rrule" and is the preselected choice.
 */
public class FrequencyPickerDialog extends DialogFragment {

    public interface OnFrequencySetListener {
        void onFrequencySet(String rrule);
    }

    /** The argument holding the current rule. */
    public static final String KEY_RRULE = "bundle_event_rrule";

    /** The longest interval offered, in days. */
    private static final int MAX_INTERVAL = 7;

    /**
     * Kept only in this field, not in the arguments, so a re-created dialog has none until it is
     * set again.
     */
    private OnFrequencySetListener mListener;

    public static FrequencyPickerDialog newInstance(OnFrequencySetListener listener, Bundle args) {
        final FrequencyPickerDialog dialog = new FrequencyPickerDialog();
        dialog.mListener = listener;
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Replaces the listener, or removes it with null (when the fragment that shows the dialog goes).
     */
    public void setOnFrequencySetListener(OnFrequencySetListener listener) {
        mListener = listener;
    }

    static String toRRule(int interval) {
        // 1 or less gives the plain rule; 3 gives "FREQ=DAILY;INTERVAL=3".
        return interval > 1 ? "FREQ=DAILY;INTERVAL=" + interval : "FREQ=DAILY";
    }

    /**
     * @return the interval in days of a daily rule, 1 when it has none, 0 for a rule that is not
     * daily
     */
    static int toInterval(String rrule) {
        // No rule, or a non-daily one, gives 0, which leaves no item checked.
        if (rrule == null || !rrule.contains("FREQ=DAILY")) {
            return 0;
        }
        for (String part : rrule.split(";")) {
            if (part.startsWith("INTERVAL=")) {
                try {
                    // A parsed interval comes back as it is, whatever its size.
                    return Integer.parseInt(part.substring("INTERVAL=".length()));
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
        }
        // A daily rule without INTERVAL repeats every day.
        return 1;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Item i reads every i + 1 days, from every day to every 7.
        final CharSequence[] items = new CharSequence[MAX_INTERVAL];
        for (int i = 0; i < MAX_INTERVAL; i++) {
            items[i] = getResources().getQuantityString(R.plurals.daily, i + 1, i + 1);
        }
        final Bundle args = getArguments();
        final int current = toInterval(args != null ? args.getString(KEY_RRULE) : null);

        return new AlertDialog.Builder(getActivity())
                .setSingleChoiceItems(items, current - 1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A dialog restored after a configuration change has lost its listener.
                        if (mListener != null) {
                            // which is 0-based, so item 0 sends the plain daily rule.
                            mListener.onFrequencySet(toRRule(which + 1));
                        }
                        dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
