/*
 * Edit screen for a single note, built on BaseEditFragment's draft cycle. A new draft belongs to
 * the selected person, with the current user as author. Fields are filled from a loaded draft and
 * read back into it, and the body must pass validation. Before commit the creation time, update
 * time and update author are stamped. The keyboard is raised half a second after a draft loads.
 */
package com.evvinex.caredroid.careapp.ui.modules.notes;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import butterknife.BindView;

import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Note;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseEditFragment;
import com.evvinex.caredroid.careapp.ui.utils.ValidationUtils;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.utils.TimeUtils;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

@ModuleFragment(name = "notes", action = "edit")
public class NoteEditFragment extends BaseEditFragment<Note> {
    public static final String TAG = NoteEditFragment.class.getSimpleName();

    /**
     * Handler bound to the thread that constructs the fragment; it is used only to delay showing
     * the keyboard.
     */
    private final Handler mHandler = new Handler();
    @BindView(R.id.module_note_edit_body_edit)
    ClearEditText mBodyEdit;

    public static NoteEditFragment newInstance(Uri uri) {
        NoteEditFragment editFragment = new NoteEditFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        editFragment.setArguments(args);
        // Retaining the instance keeps the fragment and its draft across configuration changes.
        editFragment.setRetainInstance(true);
        return editFragment;
    }

    // ----- BaseEditFragment

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_note_edit;
    }

    @Override
    public Note getEmptyDraft() {
        // Dereferences mPersonSelected and mPersonYou, so both must be set before a draft is
        // requested.
        Note note = Note.create(mPersonSelected.getLocalId());
        note.setPersonId(mPersonSelected.getId());
        note.setAuthorId(mPersonYou.getId());
        return note;
    }

    @Override
    public void onDraftLoaded() {
        if (ensureView()) {
            // The view is checked again when the runnable fires, because it may have been
            // destroyed during the 500 ms delay.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ensureView()) {
                        ViewUtils.setKeyboardVisible(getActivity(), mBodyEdit, true);
                    }
                }
            }, 500);
        }
    }

    @Override
    public void restoreFieldsFromDraft() {
        // If mDraft is still null, the field is left untouched.
        if (ensureView() && mDraft != null) {
            mBodyEdit.setText(mDraft.getBody());
        }
    }

    @Override
    public void prepareDraftFromFields() {
        // Stores the trimmed text, so a body made only of spaces becomes empty and is then judged
        // by isDraftValid.
        mDraft.setBody(mBodyEdit.getTrimmedText());
    }

    @Override
    public boolean isDraftValid() {
        boolean valid = true;

        // On failure a toast asks the user to write something, and the draft is rejected.
        if (!ValidationUtils.isFieldIsValid(mDraft.getBody())) {
            CareDroidToast.showTextResource(getActivity(), R.string.module_note_edit_write_something, CareDroidToast.Style.ALERT);
            valid = false;
        }

        return valid;
    }

    @Override
    public void prepareDraftForCommit() {
        String timestamp = TimeUtils.nowUtcString();
        // The creation time is set only on the first commit, so an edited note keeps its original
        // creation time while its update time and update author change on every commit.
        if (TextUtils.isEmpty(mDraft.getCreatedAt())) {
            mDraft.setCreatedAt(timestamp);
        }
        mDraft.setUpdatedAt(timestamp);
        mDraft.setUpdateAuthorId(mPersonYou.getId());
    }
}
