/*
 * Edits one to-do's description through BaseEditFragment's draft hooks. A new draft is made for
 * the selected person. restoreFieldsFromDraft copies the description into the edit field, and
 * prepareDraftFromFields copies it back. isDraftValid refuses an empty description, and
 * prepareDraftForCommit stamps the times and the author before saving.
 */
package com.evvinex.caredroid.careapp.ui.modules.todos;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Todo;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseEditFragment;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.utils.TimeUtils;

/**
 * The editor a tap on a to-do in TodosFragment asks for: its description, changed and saved.
 */
@ModuleFragment(name = "to-dos", action = "edit")
public class TodoEditFragment extends BaseEditFragment<Todo> {

    private ClearEditText mDescriptionEdit;

    public static TodoEditFragment newInstance(Uri uri) {
        TodoEditFragment editFragment = new TodoEditFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        editFragment.setArguments(args);
        // The instance, with its draft, is kept across activity re-creation, so edits survive
        // rotation.
        editFragment.setRetainInstance(true);
        return editFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_todo_edit;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // The base onCreateView inflates getLayoutId, so the field is looked up in that layout.
        mDescriptionEdit = (ClearEditText) view.findViewById(R.id.module_todo_edit_description_edit);
        return view;
    }

    @Override
    public Todo getEmptyDraft() {
        // A new draft belongs to the selected person, by local id.
        return Todo.create(mPersonSelected.getLocalId());
    }

    @Override
    public void onDraftLoaded() {
    }

    @Override
    public void restoreFieldsFromDraft() {
        // Does nothing until both the view and a draft exist.
        if (ensureView() && mDraft != null) {
            mDescriptionEdit.setText(mDraft.getDescription());
        }
    }

    @Override
    public void prepareDraftFromFields() {
        // Stores getTrimmedText; isDraftValid then checks this stored value, not the field.
        mDraft.setDescription(mDescriptionEdit.getTrimmedText());
    }

    @Override
    public boolean isDraftValid() {
        // As in the to-dos' bottom bar, an empty description is refused with its message.
        final boolean valid = !TextUtils.isEmpty(mDraft.getDescription());
        if (!valid) {
            CareDroidToast.showTextResource(getActivity(), R.string.module_todo_list_edit_add_something, CareDroidToast.Style.INFO);
        }
        return valid;
    }

    @Override
    public void prepareDraftForCommit() {
        // One timestamp for both stamps, so a new to-do gets equal created and updated times.
        final String timestamp = TimeUtils.nowUtcString();
        // Only an empty createdAt is set, so edits keep the original creation time.
        if (TextUtils.isEmpty(mDraft.getCreatedAt())) {
            mDraft.setCreatedAt(timestamp);
        }
        mDraft.setUpdatedAt(timestamp);
        // The author is mPersonYou, while the owner set in getEmptyDraft is mPersonSelected; the
        // two can be different people.
        mDraft.setUpdateAuthorId(mPersonYou.getId());
    }
}
