/*
 * Edits an upload draft for the selected person; the draft holds a local image path, a file name,
 * a file type and a text body. When a draft loads without a file, the fragment asks the module
 * callback to open an image picker. The picker's result comes back as an Otto ResourcePickerEvent
 * tagged with TAG, and a processed image fills the draft's file fields. refreshMediaFields keeps
 * the preview and the camera button in line with the draft's path. Cancelling or a failed pick
 * deletes the picked original file.
 */
package com.evvinex.caredroid.careapp.ui.modules.uploads;

import java.sql.SQLException;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.CareDroidPicasso;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.events.ui.ResourcePickerEvent;
import com.evvinex.caredroid.careapp.model.Upload;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourceMediaImage;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourcePicker;
import com.evvinex.caredroid.careapp.ui.common.picker.internal.base.Resource;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseEditFragment;
import com.evvinex.caredroid.careapp.ui.utils.ValidationUtils;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.utils.TimeUtils;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.Date;

@ModuleFragment(action = "edit", name = "files")
public class UploadEditFragment extends BaseEditFragment<Upload> {

    /**
     * Also used as the picker target tag, so the event handler only acts on picks this fragment
     * asked for.
     */
    public static final String TAG = UploadEditFragment.class.getSimpleName();

    /**
     * Builds the stored file name from the pick time as year_month_day_hourminutesecond, then
     * ".jpg" is appended.
     */
    private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy_MM_dd_HHmmss");
    
    @BindView(R.id.module_upload_edit_photo_root) View mPhotoRoot;
    @BindView(R.id.module_upload_edit_photo) ImageView mPhotoView;
    @BindView(R.id.module_upload_edit) ClearEditText mEditView;
    @BindView(R.id.module_cancel_save_control_cam_bton) View mCameraBton;
    @BindView(R.id.module_cancel_save_control_cam_bton_img) ImageView mCameraBtonImg;
    /**
     * Bound to the looper of the thread that constructs the fragment; used only to delay showing
     * the keyboard after a pick.
     */
    private final Handler mHandler = new Handler();

    /*
     * Instance
     */

    public static UploadEditFragment newInstance(Uri uri) {
        UploadEditFragment fragment = new UploadEditFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        fragment.setArguments(arguments);
        // A retained instance keeps the fragment and its draft across configuration changes such
        // as rotation.
        fragment.setRetainInstance(true);
        return fragment;
    }

    /*
     * View
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The camera button sits in the shared cancel/save control and is made visible here for
        // this screen.
        mCameraBton.setVisibility(View.VISIBLE);
        return view;
    }

    /*
     * Fragment / Loader
     */

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_upload_edit;
    }

    @OnClick(R.id.module_upload_edit_photo_delete_bton)
    public void onDeleteMediaButtonClicked() {
        // The file is deleted first and the three upload fields are cleared after it; the refresh
        // then hides the preview and enables the camera button again.
        mDraft.deleteOriginalFile(getActivity());
        mDraft.setUploadLocalFilePath(null);
        mDraft.setUploadFileName(null);
        mDraft.setUploadFileType(null);
        refreshMediaFields();
    }

    @OnClick(R.id.module_cancel_save_control_cam_bton)
    public void onHandlePhotoCameraButton() {
        // Requests a single image from either camera or gallery, tagged with TAG so the result
        // event can be matched.
        ResourcePicker.Builder builder = ResourcePicker.Builder //
                .create(Resource.Type.IMAGE, ResourcePicker.PickerType.IMAGE_CAMERA_OR_GALLERY) //
                .withTarget(TAG);
        Uri uri = ModuleUri.performActionPicker(builder) //
                .forPerson(ModuleUri.getPersonId(getUri())) //
                .on("files") //
                .build();
        // The picker is not started directly: it is opened as a URI action for the current person
        // on the "files" module, routed through the module callback.
        mCallback.onModuleActionAsked(uri);
    }

    /*
     * Observer
     */

    @SuppressWarnings("unused")
    @Subscribe
    public void onResourcePickerEvent(ResourcePickerEvent event) {
        // Events aimed at other targets are ignored.
        if (event.hasTargetTag(TAG)) {
            if (event.isCancelled()) {
            	hideProgressDialog();
            }else if (event.isFailed()) {
                hideProgressDialog();
                // A failed pick leaves the editor through cancelEditFragment, which also deletes
                // the draft's original file.
                cancelEditFragment();
                CareDroidToast.showTextResource(getActivity(), R.string.resource_picker_failed, CareDroidToast.Style.ALERT);
            }else if(event.isProcessing()){
                // The dialog is shown only at progress 0, so later progress events do not open it
                // again.
                if(event.getProgress() == 0){
                    showProgressDialog(false, getString(R.string.picker_processing));
                }
            }else if (event.isProcessed()) {
                hideProgressDialog();
                switch (event.getType()) {
                    case IMAGE:
                        ResourceMediaImage mediaImage = (ResourceMediaImage) event.getResource();
                        // A null resource or an empty original path leaves the draft unchanged.
                        if (mediaImage != null && !TextUtils.isEmpty(mediaImage.getFilePathOriginal())) {
                            // The type is always set to image/jpeg with a .jpg name, whichever
                            // source the image came from.
                            mDraft.setUploadFileName(DATE_FORMAT.format(new Date()) + ".jpg");
                            mDraft.setUploadLocalFilePath(mediaImage.getFilePathOriginal());
                            mDraft.setUploadFileType("image/jpeg");
                            refreshMediaFields();
                            // After 500 ms the keyboard is shown for the body; the view checks
                            // skip this if the fragment lost its view during the delay.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (getView() != null && mEditView != null) {
                                        ViewUtils.setKeyboardVisible(getActivity(), mEditView, true);
                                    }
                                }
                            }, 500);
                        }
                        break;
                }
            }
        }
    }

    /*
     * Business
     */

    @Override
    protected void setupDraftLoader(QueryBuilder<Upload, Long> where) throws SQLException {
        where.where().eq("is_draft", true) //
                .and().eq("person_local_id", mPersonSelected.getLocalId());
    }

    @Override
    public Upload getEmptyDraft() {
        // The author is the current user, and the draft is linked to the selected person by both
        // server id and local id.
        Upload draft = Upload.create(mPersonSelected.getLocalId());
        draft.setAuthorId(mPersonYou.getId());
        draft.setPersonId(mPersonSelected.getId());
        draft.setPersonLocalId(mPersonSelected.getLocalId());
        return draft;
    }

    @Override
    public void onDraftLoaded() {
        // A draft with no file opens the picker right away, so editing starts with choosing an
        // image.
        if (ensureView() && TextUtils.isEmpty(mDraft.getUploadLocalFilePath())) {
            onHandlePhotoCameraButton();
        }
    }

    @Override
    public void restoreFieldsFromDraft() {
        if (ensureView() && mDraft != null) {
            mEditView.setText(mDraft.getBody());
            refreshMediaFields();
        }
    }

    /**
     * Needs a non-null draft. A non-empty path loads a preview, greys the camera icon and disables
     * the button, allowing one file per upload; an empty path hides the preview.
     */
    private void refreshMediaFields() {
        String localFilePath = mDraft.getUploadLocalFilePath();
        boolean hasLocalPhoto = !TextUtils.isEmpty(localFilePath);
        if (hasLocalPhoto) {
            CareDroidPicasso.loadPreview(getActivity(), localFilePath, mPhotoView,
                    R.dimen.photo_inline_journal_width,
                    R.dimen.photo_inline_journal_height);
            mPhotoRoot.setVisibility(View.VISIBLE);
            mCameraBtonImg.setColorFilter(getResources().getColor(R.color.grey_500));
        } else {
            mPhotoRoot.setVisibility(View.GONE);
            mCameraBtonImg.clearColorFilter();
        }
        mCameraBton.setEnabled(!hasLocalPhoto);
    }

    @Override
    public void prepareDraftFromFields() {
        // Only the body is read from the fields; the file fields are set by the picker and the
        // delete button.
        mDraft.setBody(mEditView.getTrimmedText());
    }

    @Override
    public boolean isDraftValid() {
        boolean result = true;
        // Only the file path is checked; an empty body still passes.
        if (!ValidationUtils.isFieldIsValid(mDraft.getUploadLocalFilePath())) {
            CareDroidToast.showTextResource(getActivity(), R.string.module_upload_edit_missing_picture,
                    CareDroidToast.Style.ALERT);
            result = false;
        }
        return result;
    }

    @Override
    public void prepareDraftForCommit() {
        String currentTime = TimeUtils.nowUtcString();

        // createdAt is set only on the first commit, while updatedAt and the updater change on
        // every commit, both from the same timestamp.
        if (TextUtils.isEmpty(mDraft.getCreatedAt())) {
            mDraft.setCreatedAt(currentTime);
        }

        mDraft.setUpdateAuthorId(mPersonYou.getId());
        mDraft.setUpdatedAt(currentTime);
    }

    @Override
    public void onDraftSaved(boolean isNewDraft) {
        // Only a newly saved draft notifies the person's uploads list; the base handling then runs
        // in both cases.
        if (isNewDraft) {
            UploadsAdapter.notifyPersonUploadsChanged(getBaseActivity(), ModuleUri.getPersonId(getUri()));
        }
        super.onDraftSaved(isNewDraft);
    }

    @Override
    public void cancelEditFragment() {
        // The picked file is deleted before the base cancel runs.
        mDraft.deleteOriginalFile(getBaseActivity().getApplicationContext());
        super.cancelEditFragment();
    }
}
