/*
 * Abstract fragment that shows a contact's details and dossier and lets the user replace the
 * contact's avatar. A subclass calls initView() on its layout, sets a picker tag, then fills the
 * screen with updateContactInfos() and updateDossierInfos(). Tapping the avatar asks the module
 * callback to open an image picker. The cropped result arrives in onResourcePickerEvent, which
 * reloads the contact by mCurrentContactId. onRestoreEvent stamps the new picture on it and saves
 * it, and onStoreEvent then notifies other lists and the subclass. The contact id and pending
 * picture path are kept across recreation through the saved-instance Bundle.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.events.content.RestoreContentEvent;
import com.evvinex.caredroid.careapp.events.content.StoreContentEvent;
import com.evvinex.caredroid.careapp.events.ui.ResourcePickerEvent;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.ui.common.adapter.BelovedsAdapter;
import com.evvinex.caredroid.careapp.ui.common.adapter.ProfileAdapter;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourceMediaImage;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourcePicker;
import com.evvinex.caredroid.careapp.ui.common.picker.internal.base.Resource;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.contacts.ContactsAdapter;
import com.evvinex.caredroid.careapp.ui.modules.journals.JournalsAdapter;
import com.evvinex.caredroid.careapp.ui.utils.Formatter;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.io.File;

public abstract class BaseProfileFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = BaseProfileFragment.class.getSimpleName();

    /**
     * Local id of the contact last passed to updateContactInfos; onResourcePickerEvent uses it to
     * query the contact whose avatar is being replaced.
     */
    public long mCurrentContactId;

    /**
     * Path of the cropped image chosen in the picker. It is set in onResourcePickerEvent and
     * applied to the reloaded contact in onRestoreEvent, so it must survive recreation in between.
     */
    private String mPictureUrl;
    /**
     * Tag passed to the picker and compared against incoming ResourcePickerEvents, so this
     * fragment reacts only to its own picker results.
     */
    private String mPictureLoaderTag;

    public void setCallback(final ModuleCallback callback) {
        // A null callback is replaced by the fallback instance, so setCallback never leaves
        // mCallback null.
        mCallback = callback == null ? ModuleCallback.Fallback.INSTANCE : callback;
    }

    public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    /**
     * Bundle keys under which mCurrentContactId and mPictureUrl are saved and restored.
     */
    private static final String KEY_CURRENT_CONTACT_ID = Authorities.buildKey(TAG, "currentContactId");

    private static final String KEY_PICTURE_URL = Authorities.buildKey(TAG, "pictureUrl");

    protected View mAvatarRoot;
    protected ImageView mAvatarCamera;
    protected AvatarCircleView mAvatarView;
    protected TextView mNameTxt;
    protected TextView mFullNameTxt;
    protected TextView mCompanyTxt;
    protected View mDescriptionSection;
    protected TextView mDescriptionTxt;
    protected View mContactSection;
    protected View mDossierSection;

    /* Email Section Controls */
    protected View mEmailHomeSection;
    protected TextView mEmailHomeTxt;
    protected View mEmailWorkSection;
    protected TextView mEmailWorkTxt;

    /* Phone Section Controls */
    protected View mPhoneCellSection;
    protected TextView mPhoneCellTxt;
    protected View mPhomeHomeSection;
    protected TextView mPhoneHomeTxt;
    protected View mPhomeWorkSection;
    protected TextView mPhoneWorkTxt;
    protected View mPhoneFaxSection;
    protected TextView mPhoneFaxTxt;

    protected View mAddressSection;
    protected TextView mAddressTxt;

    protected View mWebsiteSection;
    protected TextView mWebsiteTxt;

    protected View mRemarksSection;
    protected TextView mRemarksTxt;


    /* Dossier Controls */
    protected TextView mBirthDateTxt;
    protected View mBirthDateSection;

    protected TextView mSsnTxt;
    protected View mSsnSection;

    protected TextView mBloodTypeTxt;
    protected View mBloodTypeSection;

    protected TextView mAllergiesTxt;
    protected View mAllergiesSection;

    protected TextView mConditionTxt;
    protected View mConditionSection;

    protected TextView mFaithReligionTxt;
    protected View mFaithReligionSection;

    protected LinearLayout mRootContent;
    protected ScrollView mRootScrollContent;
    protected View mBottomViewPadding;
    protected View mRootContentViewer;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // A fresh creation clears both values; a recreation restores them so a picker result still
        // in flight can be applied to the right contact.
        if (savedInstanceState == null) {
            mCurrentContactId = 0;
            mPictureUrl = null;
        } else {
            mCurrentContactId = savedInstanceState.getLong(KEY_CURRENT_CONTACT_ID);
            mPictureUrl = savedInstanceState.getString(KEY_PICTURE_URL);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        outState.putLong(KEY_CURRENT_CONTACT_ID, mCurrentContactId);
        outState.putString(KEY_PICTURE_URL, mPictureUrl);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(final View view) {
        // Only the avatar root is handled; clicks from any other view this listener is attached to
        // are ignored.
        switch (view.getId()) {
            case R.id.module_contact_viewer_avatar_root:
                onHandleAvatarPicker();
                break;
            default:
                break;
        }
    }

    private void onHandleAvatarPicker() {
        // When network edition is not allowed, no picker is opened and an informational toast is
        // shown instead.
        if (UiUtils.allowNetworkEdition()) {
            // The picker gets mPictureLoaderTag as its target so its events pass the tag check in
            // onResourcePickerEvent. Cropping is requested because that handler reads only the
            // cropped file path.
            final ResourcePicker.Builder profilePicker = ResourcePicker.Builder.create(Resource.Type.IMAGE, ResourcePicker.PickerType.IMAGE_CAMERA_OR_GALLERY)//
                    .withTarget(mPictureLoaderTag)//
                    .cropImage();
            mCallback.onModuleActionAsked(ModuleUri.performActionPicker(profilePicker)//
                    .forEveryone()//
                    .build());
        } else {
            CareDroidToast.showTextResource(getBaseActivity(), R.string.offline_content_edition_start, CareDroidToast.Style.INFO);
        }
    }

    /**
     * Loader id of the contact reload after a picture is picked; onRestoreEvent ignores results
     * under any other id.
     */
    protected abstract int getContactAvatarLoaderId();

    /**
     * Id under which the updated contact is saved; onStoreEvent reacts only to store events
     * carrying this id.
     */
    protected abstract int getContactAvatarSaverId();

    /**
     * Called after the avatar save has been reported, once the beloveds and profile lists have
     * been notified.
     */
    protected abstract void onContactAvatarChanged();

    protected void setPictureLoaderTag(final String pictureLoaderTag) {
        mPictureLoaderTag = pictureLoaderTag;
    }

    protected void setNoAvatarResId(final int resId) {
    }

    /**
     * Must run before updateContactInfos or updateDossierInfos, which write to these fields. The
     * casts fail if the layout uses other view types, and the avatar root must exist because a
     * click listener is set on it.
     */
    protected void initView(final View view) {
        mRootContent = (LinearLayout) view.findViewById(R.id.module_contact_viewer_root);
        mRootScrollContent = (ScrollView) view.findViewById(R.id.module_contact_viewer_content);
        mBottomViewPadding = view.findViewById(R.id.module_contact_viewer_bottom_padding);
        mRootContentViewer = view.findViewById(R.id.module_contact_viewer_content_root);

        mContactSection = view.findViewById(R.id.module_contact_viewer_contact_root);
        mDossierSection = view.findViewById(R.id.module_contact_viewer_dossier_root);

        mAvatarRoot = view.findViewById(R.id.module_contact_viewer_avatar_root);
        mAvatarView = (AvatarCircleView) view.findViewById(R.id.module_contact_viewer_avatar);
        mAvatarCamera = (ImageView) view.findViewById(R.id.module_contact_viewer_avatar_camera);

        mNameTxt = (TextView) view.findViewById(R.id.module_contact_viewer_name);
        mFullNameTxt = (TextView) view.findViewById(R.id.module_contact_viewer_full_name);
        mCompanyTxt = (TextView) view.findViewById(R.id.module_contact_viewer_company);

        mDescriptionSection = view.findViewById(R.id.module_contact_viewer_contact_description_section);
        mDescriptionTxt = (TextView) view.findViewById(R.id.module_contact_viewer_contact_description_value);

        mEmailHomeSection = view.findViewById(R.id.module_contact_viewer_email_home_section);
        mEmailHomeTxt = (TextView) view.findViewById(R.id.module_contact_viewer_email_home_value);
        mEmailWorkSection = view.findViewById(R.id.module_contact_viewer_email_work_section);
        mEmailWorkTxt = (TextView) view.findViewById(R.id.module_contact_viewer_email_work_value);

        mPhoneCellSection = view.findViewById(R.id.module_contact_viewer_phone_cell_section);
        mPhoneCellTxt = (TextView) view.findViewById(R.id.module_contact_viewer_phone_cell_value);
        mPhomeHomeSection = view.findViewById(R.id.module_contact_viewer_phone_home_section);
        mPhoneHomeTxt = (TextView) view.findViewById(R.id.module_contact_viewer_phone_home_value);
        mPhomeWorkSection = view.findViewById(R.id.module_contact_viewer_phone_work_section);
        mPhoneWorkTxt = (TextView) view.findViewById(R.id.module_contact_viewer_phone_work_value);
        mPhoneFaxSection = view.findViewById(R.id.module_contact_viewer_phone_fax_section);
        mPhoneFaxTxt = (TextView) view.findViewById(R.id.module_contact_viewer_phone_fax_value);

        mAddressSection = view.findViewById(R.id.module_contact_viewer_address_section);
        mAddressTxt = (TextView) view.findViewById(R.id.module_contact_viewer_phone_address_value);
        mWebsiteSection = view.findViewById(R.id.module_contact_viewer_website_section);
        mWebsiteTxt = (TextView) view.findViewById(R.id.module_contact_viewer_website_value);
        mRemarksSection = view.findViewById(R.id.module_contact_viewer_remarks_section);
        mRemarksTxt = (TextView) view.findViewById(R.id.module_contact_viewer_remarks_value);

        mBirthDateTxt = (TextView) view.findViewById(R.id.module_contact_viewer_birth_date_value);
        mBirthDateSection = view.findViewById(R.id.module_contact_viewer_birth_date_section);

        mSsnTxt = (TextView) view.findViewById(R.id.module_contact_viewer_ssn_value);
        mSsnSection = view.findViewById(R.id.module_contact_viewer_ssn_section);

        mBloodTypeTxt = (TextView) view.findViewById(R.id.module_contact_viewer_blood_type_value);
        mBloodTypeSection = view.findViewById(R.id.module_contact_viewer_blood_type_section);

        mAllergiesTxt = (TextView) view.findViewById(R.id.module_contact_viewer_allergies_value);
        mAllergiesSection = view.findViewById(R.id.module_contact_viewer_allergies_section);

        mConditionTxt = (TextView) view.findViewById(R.id.module_contact_viewer_condition_value);
        mConditionSection = view.findViewById(R.id.module_contact_viewer_condition_section);

        mFaithReligionTxt = (TextView) view.findViewById(R.id.module_contact_viewer_faith_religion_value);
        mFaithReligionSection = view.findViewById(R.id.module_contact_viewer_faith_religion_section);

        mAvatarRoot.setOnClickListener(this);
    }

    /**
     * Shows empty fields by default, as visible sections with blank text.
     */
    protected void updateContactInfos(final Contact contact) {
        updateContactInfos(contact, true);
    }

    protected void updateContactInfos(final Contact contact, final boolean handleEmptyFields) {
        // Recorded first so a later avatar pick reloads this contact.
        mCurrentContactId = contact.getLocalId();

        mAvatarView.load(contact.getAvatarMedium(), contact.getPersonLocalId());

        ContactsAdapter.handleNames(mNameTxt, mFullNameTxt, mCompanyTxt, contact.getCalledBy(), contact.getFullName(), contact.getCompanyName());

        // Each call keeps or hides a section by its value; see handleSection for the three cases.
        handleSection(mAddressSection, mAddressTxt, contact.getAddress(), handleEmptyFields);
        handleSection(mWebsiteSection, mWebsiteTxt, contact.getWebsite(), handleEmptyFields);
        handleSection(mRemarksSection, mRemarksTxt, contact.getRemarks(), handleEmptyFields);

        handleSection(mDescriptionSection, mDescriptionTxt, contact.getDescription(), handleEmptyFields);

        handleSection(mEmailHomeSection, mEmailHomeTxt, contact.getEmailAddressHome(), handleEmptyFields);
        handleSection(mEmailWorkSection, mEmailWorkTxt, contact.getEmailAddressWork(), handleEmptyFields);

        handleSection(mPhoneCellSection, mPhoneCellTxt, contact.getPhoneNumberCell(), handleEmptyFields);
        handleSection(mPhomeHomeSection, mPhoneHomeTxt, contact.getPhoneNumberHome(), handleEmptyFields);
        handleSection(mPhomeWorkSection, mPhoneWorkTxt, contact.getPhoneNumberWork(), handleEmptyFields);
        handleSection(mPhoneFaxSection, mPhoneFaxTxt, contact.getPhoneNumberFax(), handleEmptyFields);
    }

    protected void updateDossierInfos(final Dossier dossier) {
        // Sets the texts only; the visibility of the dossier sections is not changed here.
        mBirthDateTxt.setText(Formatter.CZFormatter.getInstance().formatDate(dossier.getBirthDate()));
        mSsnTxt.setText(dossier.getSsn());
        mBloodTypeTxt.setText(dossier.getBloodType());
        mAllergiesTxt.setText(dossier.getAllergies());
        mConditionTxt.setText(dossier.getConditions());
        mFaithReligionTxt.setText(dossier.getFaith());
    }

    /**
     * TextUtils.isEmpty treats null and "" alike. An empty value with handleEmptyFields true
     * leaves the section visible with blank text. A non-empty value is shown whatever the flag. An
     * empty value with the flag false clears the text and hides the section (GONE), e.g. a null
     * website with false removes that row from the layout.
     */
    private void handleSection(final View view, final TextView textView, final String value, final boolean handleEmptyFields) {
        if (TextUtils.isEmpty(value) && handleEmptyFields) {
            textView.setText(null);
            view.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(value)) {
            view.setVisibility(View.VISIBLE);
            textView.setText(value);
        } else {
            textView.setText(null);
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Otto calls this for StoreContentEvents posted on a bus this fragment is registered with; the
     * loader id separates the avatar save from other saves.
     */
    @Subscribe
    public void onStoreEvent(final StoreContentEvent event) {
        new StringBuilder("onStoreEvent(): event=").append(event);
        if (event.getLoaderId() == getContactAvatarSaverId()) {
            BelovedsAdapter.notifyBelovedsChanges(getBaseActivity());
            // The beloveds and profile lists are refreshed, the latter for the saved content id,
            // before the subclass hook runs.
            ProfileAdapter.notifyProfileChanges(getBaseActivity(), event.getContentId());
            onContactAvatarChanged();
        }
    }

    @Subscribe
    public void onRestoreEvent(final RestoreContentEvent event) {
        // Only a reload under the avatar loader id that finished without error and returned
        // content is handled; anything else passes through untouched.
        if (event.getLoaderId() == getContactAvatarLoaderId() && CareAppException.isNull(event.getResult()) && event.getContent() != null) {
            final Contact contact = (Contact) event.getContent();
            // Applies the path stored when the picture was picked and flags the avatar as changed
            // before saving.
            contact.setAvatarMedium(mPictureUrl);
            contact.setAvatarHasChanged(true);
            mAvatarView.load(contact.getAvatarMedium(), contact.getPersonLocalId());

            JournalsAdapter.notifyJournalsChanges(getBaseActivity(), contact.getPersonLocalId());

            // Saving under the saver id ties the resulting store event to onStoreEvent, which ends
            // the avatar update.
            content().getEdit().save(getContactAvatarSaverId(), Contact.class, contact);
        }
    }

    @Subscribe
    public void onResourcePickerEvent(final ResourcePickerEvent event) {
        // Events for other picker targets are dropped by this tag check.
        if (event.hasTargetTag(mPictureLoaderTag)) {
            if (event.isCancelled()) {
                hideProgressDialog();
            } else if (event.isProcessing()) {
                // The progress dialog is opened only on the update with progress 0, so later
                // progress updates do not reopen it.
                if (event.getProgress() == 0) {
                    showProgressDialog(false, getString(R.string.picker_processing));
                }
            } else if (event.isProcessed()) {
                // The dialog is closed before the result is inspected, so it also closes when the
                // result is unusable or not an image.
                hideProgressDialog();
                switch (event.getType()) {
                    case IMAGE:
                        try {
                            final ResourceMediaImage resource = (ResourceMediaImage) event.getResource();
                            // Nothing happens unless a cropped file path is present and the file
                            // exists on disk. In that case the path is remembered and the contact
                            // is reloaded, which continues in onRestoreEvent.
                            if (resource != null && !TextUtils.isEmpty(resource.getFileCroppedImage())) {
                                final File croppedFile = new File(resource.getFileCroppedImage());
                                if (croppedFile.exists()) {
                                    mPictureUrl = croppedFile.toString();

                                    // Builds a query for the contact whose id was recorded by
                                    // updateContactInfos.
                                    final QueryBuilder<Contact, Long> queryBuilder = content().getDao(Contact.class).queryBuilder();
                                    queryBuilder.where().idEq(mCurrentContactId);

                                    content().getEdit().load(getContactAvatarLoaderId(), Contact.class, queryBuilder, null);
                                }
                            }
                        } catch (Exception e) {
                            CareDroidBugReport.reportException(e);
                        }
                        break;
                    default:
                        break;
                }
            } else if (event.isFailed()) {
                // A failed pick shows the picker's error message and closes the progress dialog.
                CareDroidToast.showText(getActivity(), event.getErrorMessage(getBaseActivity()), CareDroidToast.Style.ALERT);
                hideProgressDialog();
            }
        }
    }
}
