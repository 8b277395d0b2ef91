/*
 * Shows the calendar's empty-state prompt as an untitled dialog with two buttons, one to add an
 * entry and one to dismiss. Add entry closes the dialog and notifies the Callback through
 * onAddEventAsked. Dismiss records in the calendar module's local settings that the prompt was
 * acknowledged, then closes the dialog.
 */
package com.evvinex.caredroid.careapp.ui.modules.calendar;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.evvinex.caredroid.pods.dialog.PatchedDialogFragment;

public class EmptyStateDialogFragment extends PatchedDialogFragment implements View.OnClickListener {

    public static final String TAG = EmptyStateDialogFragment.class.getSimpleName();

    private CalendarLocalSettings mSettings;

    private Callback mCallback = Fallback.INSTANCE;

    /**
     * Package-private factory; the retained instance keeps its callback across configuration
     * changes.
     */
    static EmptyStateDialogFragment newInstance() {
        EmptyStateDialogFragment fragment = new EmptyStateDialogFragment();
        fragment.setRetainInstance(true);
        return fragment;
    }

    public void setCallback(Callback callback) {
        this.mCallback = (callback == null) ? Fallback.INSTANCE : callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Config
        mSettings = (CalendarLocalSettings) ModulesProvider.getInstance().get("calendar").getModuleSettings();
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate
        View view = CareDroidTheme.createThemedInflater(getActivity()).inflate(R.layout.fragment_module_calendar_empty_state_dialog, container, false);

        // Add actions
        ((Button) view.findViewById(R.id.module_calendar_empty_state_add_entry)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.module_calendar_empty_state_dismiss)).setOnClickListener(this);

        // OK
        return view;
    }

    @Override
    public void onClick(View view) {
        // Only the dismiss button calls markEmptyStateGotIt; add entry closes the dialog without
        // recording acknowledgement, and it dismisses the dialog before the callback runs.
        switch (view.getId()) {
            case R.id.module_calendar_empty_state_add_entry:
                dismiss();
                mCallback.onAddEventAsked();
                break;
            case R.id.module_calendar_empty_state_dismiss:
                mSettings.markEmptyStateGotIt();
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Logs a warning instead of acting, so a tap with no callback set does not fail.
     */
    private static final class Fallback implements Callback {

        public static final Fallback INSTANCE = new Fallback();

        @Override
        public final void onAddEventAsked() {
            Log.w(TAG, "Fallback: onAddEventAsked()");
        }
    }

    public interface Callback {

        public void onAddEventAsked();
    }
}
