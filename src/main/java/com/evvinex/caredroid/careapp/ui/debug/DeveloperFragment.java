/*
 * Debug fragment with a checkbox that toggles the DEBUG_FRAGMENTS boolean in DebugPrefs.
 * newInstance stores a single Uri in the arguments, and getLayoutId names the layout the base
 * class builds the view from. onCreateView reads the current flag into the checkbox, tags the
 * checkbox with the preference key and attaches a CheckListener. That listener flips the check and
 * writes the new state under the tag. ValueWatcher follows the same tag-as-key pattern for integer
 * text fields.
 */
package com.evvinex.caredroid.careapp.ui.debug;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;

import com.evvinex.caredroid.careapp.DebugPrefs;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;

/**
 * Fragment displaying developer settings that can be changed at runtime for debugging.
 */
public class DeveloperFragment extends BaseFragment {

    // ===========================================================
    // Constants
    // ===========================================================

    public static final String TAG = DeveloperFragment.class.getCanonicalName();

    public enum Response {APPLY, CANCEL, RESET}

    // ===========================================================
    // Fields
    // ===========================================================

    private CheckedTextView mEnableFragmentDebug;

    // ===========================================================
    // Constructors
    // ===========================================================

    /**
     * Creates a new DeveloperFragment.
     *
     * @param uri : The uri stored in the fragment arguments.
     * @return A new {@link DeveloperFragment}.
     */
    public static DeveloperFragment newInstance(Uri uri) {
        DeveloperFragment dialog = new DeveloperFragment();
        Bundle bundle = new Bundle();
        // The uri is the only argument put in the bundle.
        bundle.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        dialog.setArguments(bundle);
        return dialog;
    }

    // ===========================================================
    // Fragment Implementation
    // ===========================================================

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view returned here must contain R.id.debug_app_fragments, which the layout from
        // getLayoutId is expected to provide.
        final View v = super.onCreateView(inflater, container, savedInstanceState);

        // Initialize the hidden app debug flag
        mEnableFragmentDebug = (CheckedTextView) v.findViewById(R.id.debug_app_fragments);
        mEnableFragmentDebug.setChecked(DebugPrefs.getExistingInstance().getBoolean("DEBUG_FRAGMENTS"));
        // The tag doubles as the preference key that CheckListener writes to, so it must match the
        // key read on the line above.
        mEnableFragmentDebug.setTag("DEBUG_FRAGMENTS");
        mEnableFragmentDebug.setOnClickListener(new CheckListener(mEnableFragmentDebug, true));

        return v;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_fragment_debug_app;
    }

    // ===========================================================
    // Click listeners + TextWatcher
    // ===========================================================

    private class CheckListener implements View.OnClickListener {
        private final CheckedTextView checkedView;

        private CheckListener(CheckedTextView checkedView, boolean isDebugPrefs) {
            this.checkedView = checkedView;
        }

        @Override
        public void onClick(View v) {
            // Only clicks on the wrapped view change anything; any other view passed in is
            // ignored.
            if (v == checkedView) {
                // Toggles first so the value written is the new state; apply saves it
                // asynchronously.
                checkedView.setChecked(!checkedView.isChecked());
                DebugPrefs.getExistingInstance().edit().putBoolean((String) checkedView.getTag(), checkedView.isChecked()).apply();
            }
        }
    }

    private class ValueWatcher implements TextWatcher {

        private EditText valueField;

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text stores 0; text "12" stores 12 under the field's tag.
            int value = 0;
            if (!TextUtils.isEmpty(valueField.getText().toString())) {
                value = Integer.valueOf(valueField.getText().toString());
            }
            DebugPrefs.getExistingInstance().edit().putInt((String) valueField.getTag(), value).apply();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
