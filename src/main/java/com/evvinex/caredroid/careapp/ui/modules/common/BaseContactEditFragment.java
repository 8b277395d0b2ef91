/*
 * Contact editor built on the BaseEditFragment draft cycle. A ContactController wraps the inflated
 * layout and copies values between its fields and mDraft in both directions. A name is required
 * before saving, and the draft's timestamps are set at commit time. When the contact is new, an
 * import section is shown; its button asks the parent module to open a contact picker for the
 * current person.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourcePicker;
import com.evvinex.caredroid.careapp.ui.common.picker.internal.base.Resource;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.utils.TimeUtils;

public abstract class BaseContactEditFragment extends BaseEditFragment<Contact> {

    public static final String TAG = BaseContactEditFragment.class.getSimpleName();
    /**
     * Target tag handed to the picker so that its result can be routed back to this import flow.
     */
    public static final String TAG_CONTACT = Authorities.tagName(TAG, "import.contact");

    public ContactController mController;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_contact_edit;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The controller is created after super inflates the layout, and every field method below
        // goes through it. onDestroyView releases its bindings.
        mController = new ContactController(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mController != null) {
            mController.unbind();
        }
    }

    @OnClick(R.id.module_contact_edit_import_bton)
    public void onImportContactClicked() {
        mCallback.onModuleActionAsked(ModuleUri.performActionPicker(ResourcePicker.Builder.create(Resource.Type.CONTACT, ResourcePicker.PickerType.CONTACT_BY_NAME)
                .withTarget(TAG_CONTACT)).forPerson(ModuleUri.getPersonId(getUri())).on("contacts").build());
    }

    @Override
    public Contact getEmptyDraft() {
        return Contact.create();
    }

    @Override
    public void onDraftLoaded() {
        // mIsNewEntity is already set when this runs, either from the load result or from saved
        // state, so the import section appears only for contacts that do not exist yet.
        if (mIsNewEntity) {
            mController.mImportRoot.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void restoreFieldsFromDraft() {
        if (ensureView()) {
            mController.refreshContactFields(mDraft);
        }
    }

    @Override
    public void prepareDraftFromFields() {
        if (ensureView()) {
            mController.fillContactDraftFromFields(mDraft);
        }
    }

    @Override
    public boolean isDraftValid() {
        // saveDraft calls this after prepareDraftFromFields, so the name check sees the field
        // values of the moment. A false result shows an alert and stops the save.
        boolean contentIsValid = mController.hasNameEntered();
        if (!contentIsValid) {
            CareDroidToast.makeText(getActivity(), R.string.module_contact_edit_write_something, CareDroidToast.Style.ALERT).show();
        }
        return contentIsValid;
    }

    @Override
    public void prepareDraftForCommit() {
        // One timestamp serves both fields, so a new contact gets createdAt equal to updatedAt. An
        // existing createdAt is kept.
        final String timeStamp = TimeUtils.nowUtcString();
        if (TextUtils.isEmpty(mDraft.getCreatedAt())) {
            mDraft.setCreatedAt(timeStamp);
        }
        mDraft.setUpdatedAt(timeStamp);
        // The synthetic flag is cleared on every commit, even when the loaded contact had it set.
        mDraft.setIsSynthetic(false);
    }

}
