/*
 * Edit screen for a journal entry draft: a text body plus at most one attachment, either a photo
 * or a video with its preview image. The base edit fragment calls the overridden hooks. They find
 * or create the draft, copy it into the views, copy the views back, check validity, stamp the
 * time, store it and log analytics. The camera button opens the resource picker, whose results
 * come back as Otto events filtered by TAG; they update mDraft and then refreshMediafields.
 * refreshMediafields rebuilds photo, play-button and camera-button state from mDraft alone. Saving
 * a draft that has a local video gives it a temporary upload id, and the upload is enqueued only
 * after the database store succeeds.
 */
package com.evvinex.caredroid.careapp.ui.modules.journals;

import java.sql.SQLException;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.CareDroidPicasso;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.ui.ResourcePickerEvent;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Journal;
import com.evvinex.caredroid.careapp.model.MutableEntry;
import com.evvinex.caredroid.careapp.service.FileTransferService;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourceMediaImage;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourceMediaVideo;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourcePicker;
import com.evvinex.caredroid.careapp.ui.common.picker.internal.base.Resource;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseEditFragment;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.utils.ValidationUtils;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.utils.TimeUtils;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import org.json.JSONObject;

/**
 * Edit a journal entry
 */
@ModuleFragment(action = "edit", name = Config.CIURI_JOURNALS)
public class JournalEditFragment extends BaseEditFragment<Journal> {

    /**
     * Also used as the picker's target tag, and onResourcePickerEvent drops events whose tag
     * differs, so changing it reroutes picker results.
     */
    public static final String TAG = JournalEditFragment.class.getSimpleName();

    /* Post UI */
    @BindView(R.id.module_journal_edit_avatar)
    AvatarCircleView mAvatarView;

    @BindView(R.id.module_journal_edit_photo_root)
    View mPhotoRoot;

    @BindView(R.id.module_journal_edit_photo)
    ImageView mPhotoView;

    @BindView(R.id.module_journal_edit_name)
    TextView mNameView;

    /* Content UI */
    @BindView(R.id.module_journal_edit)
    ClearEditText mEditView;

    /* Control UI */
    @BindView(R.id.module_journal_edit_play_bton)
    ImageButton mVideoPlayBton;

    @BindView(R.id.module_cancel_save_control_cam_bton_img)
    ImageView mCamImg;

    @BindView(R.id.module_cancel_save_control_cam_bton)
    View mCamBton;

    /**
     * A no-argument Handler posts to the looper of the thread that builds the fragment; it is used
     * only to delay showing the keyboard.
     */
    private final Handler mHandler = new Handler();

    /**
     * Static constructor to values in fragment arguments
     *
     * @param iUri The URI of current entity.
     * @return A ready-to-use fragment.
     */
    public static JournalEditFragment newInstance(Uri iUri) {
        JournalEditFragment lInstance = new JournalEditFragment();
        /* Add arguments for bundle content */
        Bundle args = new Bundle();
        args.putParcelable(KEY_FRAGMENT_URI_ARG, iUri);
        lInstance.setArguments(args);
        // Retaining the instance keeps this object, and so the draft it holds, across
        // configuration changes such as rotation.
        lInstance.setRetainInstance(true);
        return lInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // mCamBton and mVideoPlayBton are used right after this call, so the superclass must have
        // bound the views by the time it returns.
        View lRootView = super.onCreateView(inflater, container, savedInstanceState);

        // Set default UI state.

        mCamBton.setVisibility(View.VISIBLE);
        // The play button starts hidden; refreshMediafields shows it once the draft has a video
        // playback URL.
        mVideoPlayBton.setVisibility(View.GONE);

        return lRootView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_journal_edit;
    }

    @OnClick(R.id.module_cancel_save_control_cam_bton)
    void onCameraButtonClicked() {
        onHandlePhotoCameraButton();
    }

    @OnClick(R.id.module_journal_edit_photo_delete_bton)
    void onDeleteButtonClicked() {
        onHandleAttachmentDeleteButton();
    }

    @OnClick(R.id.module_journal_edit_play_bton)
    void onVideoPlayButtonClicked() {
        onHandleVideoPlayButton();
    }

    @Override
    protected void setupDraftLoader(QueryBuilder<Journal, Long> builder) throws SQLException {
        // Finds the pending draft by the is_draft flag and the selected person's local id, which
        // gives each person a separate draft.
        builder.where().eq("is_draft", true).and()
                .eq("person_local_id", mPersonSelected.getLocalId());
    }

    @Override
    public Journal getEmptyDraft() {
        // A new draft targets the selected person by local and server id, while the author is the
        // signed-in person (mPersonYou).
        Journal journal = Journal.create(mPersonSelected.getLocalId(), mPersonSelected.getId());
        journal.setIsDeletable(true);
        journal.setAuthorId(mPersonYou.getId());
        journal.setType(MutableEntry.Type.JournalEntry.name());
        return journal;
    }

    @Override
    public void onDraftLoaded() {
        // Waits 500 ms before opening the keyboard; ensureView is checked again when the delay
        // ends because the view may have been destroyed by then.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ensureView())
                    ViewUtils.setKeyboardVisible(getActivity(), mEditView, true);
            }
        }, 500);
    }

    @Override
    public void restoreFieldsFromDraft() {

        // Returns without touching the views until the views, both persons and the draft are all
        // available.
        if (!ensureView() || mPersonYou == null || mPersonSelected == null || mDraft == null)
            return;

        // The avatar and name shown here belong to the author (mPersonYou), not to the person the
        // entry is about.
        Contact contact = mPersonYou.getContact();

        // Restore the avatar

        mAvatarView.load(contact.getAvatarMedium(), contact.getPersonLocalId());

        // Restore the name

        String name = Contact.resolveNameFromSession(getActivity(),
                mPersonYou.getId(), SessionController.getInstance().getPersonId(), contact.getBestName());
        mNameView.setText(name);

        // Sets the hint on Touch prompt

        String destinataire = mPersonSelected.getContact().getBestName();
        // The hint names the recipient. When the selected person is the session's own person, for
        // example someone writing in their own journal, it uses the "yourself" string instead of
        // their name.
        String promptLabel = getString(R.string.module_journal_edit_hint,
                TextUtils.equals(SessionController.getInstance().getPersonId(), mPersonSelected.getId()) ? getString(R.string.yourself) : destinataire);
        mEditView.setHint(promptLabel);

        // Restore the text data from draft
        mEditView.setText(mDraft.getBody());

        // Restore attachement
        refreshMediafields();
    }

    /**
     * Loads photo and show/hide play button and camera button depending of current journal value
     */
    private void refreshMediafields() {

        // Restore photo from draft

        String photoUrl = mDraft.getPhotoInlineUrl();
        // The inline URL is used for the preview; for a video it holds the preview image, so
        // videos show a photo here too.
        if (!TextUtils.isEmpty(photoUrl)) {

            // Set the preview of provided picture
            CareDroidPicasso.loadPreview(getBaseActivity(), photoUrl, mPhotoView,
                    R.dimen.photo_inline_journal_width, R.dimen.photo_inline_journal_height);

            // Make container visible
            mPhotoRoot.setVisibility(View.VISIBLE);

        } else {
            mPhotoRoot.setVisibility(View.GONE);
        }

        // Restore reference to video content (if any)

        if (!TextUtils.isEmpty(mDraft.getVideoPlaybackUrl())) {
            mVideoPlayBton.setVisibility(View.VISIBLE);
        } else {
            mVideoPlayBton.setVisibility(View.GONE);
        }

        // Only allow one media content.

        boolean hasMedia = !TextUtils.isEmpty(mDraft.getPhotoInlineUrl()) || !TextUtils.isEmpty(mDraft.getVideoPlaybackUrl());
        // Counts any photo or video as media and then disables the camera button. After a video is
        // picked, the inline URL holds its preview, so hasMedia is true and a second attachment
        // cannot be added.
        mCamBton.setEnabled(!hasMedia);

        // Tints the camera icon grey while disabled and clears the tint when the attachment is
        // removed.
        if (hasMedia)
            mCamImg.setColorFilter(getResources().getColor(R.color.grey_500));
        else
            mCamImg.clearColorFilter();
    }

    @Override
    public void prepareDraftFromFields() {
        // Store the text data into draft

        mDraft.setBody(mEditView.getTrimmedText());
    }

    @Override
    public boolean isDraftValid() {

        // Passes if any one of body, inline photo URL or local video path is valid. Only when all
        // three fail does it show an alert toast and return false.
        boolean isDraftValid = true;

        if (!ValidationUtils.isFieldIsValid(mDraft.getBody())
                && !ValidationUtils.isFieldIsValid(mDraft.getPhotoInlineUrl())
                && !ValidationUtils.isFieldIsValid(mDraft.getVideoLocalPath())) {

            CareDroidToast.showTextResource(getActivity(), R.string.module_journal_edit_write_something, CareDroidToast.Style.ALERT);

            isDraftValid = false;
        }

        return isDraftValid;
    }

    @Override
    public void prepareDraftForCommit() {

        // Stamps the entry with the current UTC time as a string.
        mDraft.setTimeStamp(TimeUtils.nowUtcString());

    }

    @Override
    protected boolean saveDraftToDatabase() {

        // Read before the base save so the same path decides both the upload id and whether an
        // upload is queued.
        String videoLocalPath = mDraft.getVideoLocalPath();
        String medicationTmpId = null;

        if (!TextUtils.isEmpty(videoLocalPath)) {
            // The id is stored on the draft before super.saveDraftToDatabase(), so the saved row
            // carries the same id the upload is enqueued with.
            medicationTmpId = Journal.generateTemporaryUploadUuid();
            mDraft.setVideoTemporaryUploadUuid(medicationTmpId);
        }

        boolean isStored = super.saveDraftToDatabase();

        // The upload is queued only after the store succeeds; if the store fails, no transfer is
        // scheduled and false is returned.
        if (isStored) {

            if (!TextUtils.isEmpty(videoLocalPath)) {

                // Schedule the video transfer

                FileTransferService.enqueueUpload(
                        getActivity().getApplicationContext(),
                        videoLocalPath,
                        medicationTmpId,
                        FileTransferService.FileType.VIDEO);
            }
        }

        return isStored;
    }

    @Override
    public void cancelEditFragment() {

        // Clean up any pending local files
        mDraft.deleteTempFile(getActivity().getApplicationContext(),
                mDraft.getPhotoFullUrl());
        // Removes the attachment's local files before the base cancel runs, while mDraft still
        // holds their paths.
        mDraft.deleteTempFile(getActivity().getApplicationContext(),
                mDraft.getVideoLocalPath());

        super.cancelEditFragment();
    }

    /**
     * Handle the user touch event on Camera Button
     */
    private void onHandlePhotoCameraButton() {
        /* Ensure the keyboard is hidden */
        ViewUtils.setKeyboardVisible(getActivity(), mEditView, false);
        // Moves focus off the text field onto the camera image after the keyboard is hidden.
        mCamImg.requestFocus();

        /* Launch the resource picker fragment */
        mCallback.onModuleActionAsked(ModuleUri.performActionPicker(
                ResourcePicker.Builder.create(Resource.Type.IMAGE, ResourcePicker.PickerType.IMAGE_CAMERA_OR_GALLERY)
                        .generateThumbnail()
                        .withTarget(TAG))
                .forPerson(ModuleUri.getPersonId(getUri()))
                .on(Config.CIURI_JOURNALS)
                .build());
    }

    /**
     * Handle the user touch event on Delete Button
     */
    private void onHandleAttachmentDeleteButton() {

        // Clean up any pending local files
        mDraft.deleteTempFile(getActivity().getApplicationContext(),
                mDraft.getPhotoFullUrl());
        // Removes the local photo and video files, then clears every media field of the draft.
        mDraft.deleteTempFile(getActivity().getApplicationContext(),
                mDraft.getVideoLocalPath());

        // Clear data model
        mDraft.setPhotoFullUrl(null);
        mDraft.setPhotoInlineUrl(null);

        mDraft.setVideoLocalPath(null);
        mDraft.setStreamingVideoUrl(null);
        // Resetting the pending and processed flags leaves nothing marked for upload.
        // refreshMediafields then hides the photo and play button and enables the camera again.
        mDraft.setIsVideoPendingUpload(false);
        mDraft.setIsVideoProcessed(false);

        // Update UI
        refreshMediafields();
    }

    /**
     * Handle the user touch event on Video Button
     */
    private void onHandleVideoPlayButton() {
        /* Launch the video playback */
        UiUtils.startVideoPlaybackIntent(getActivity(), mDraft.getVideoPlaybackUrl());
    }

    @Override
    public void onDraftSaved(boolean isFragmentDestroyed) {

        // Notifies the person's journal list only when the fragment has already been destroyed,
        // then always defers to the base handling.
        if (isFragmentDestroyed)
            JournalsAdapter.notifyJournalsChanges(getBaseActivity(), ModuleUri.getPersonId(getUri()));

        super.onDraftSaved(isFragmentDestroyed);
    }

    @Subscribe
    public void onResourcePickerEvent(ResourcePickerEvent iEvent) {

        // Events meant for another picker target are ignored.
        if (!iEvent.hasTargetTag(TAG))
            return;

        if (iEvent.isCancelled()) {

            hideProgressDialog();

        } else if (iEvent.isProcessing()) {

            // Start the spinner when picker return and start his processing
            if (iEvent.getProgress() == 0) {
                showProgressDialog(false, getString(R.string.picker_processing));
            }

        } else if (iEvent.isProcessed()) {

            hideProgressDialog();

            // Types other than IMAGE and VIDEO fall through with only the dialog hidden.
            switch (iEvent.getType()) {
                case IMAGE:

                    ResourceMediaImage resourceMedia = (ResourceMediaImage) iEvent.getResource();
                    if (resourceMedia != null) {

                        String thumbnail = resourceMedia.getFileThumbnail();

                        if (!TextUtils.isEmpty(thumbnail)) {

                            // The one thumbnail path is stored as both the full and the inline
                            // URL.
                            mDraft.setPhotoFullUrl(thumbnail);
                            mDraft.setPhotoInlineUrl(thumbnail);

                            refreshMediafields();
                        }
                    }
                    break;

                case VIDEO:

                    ResourceMediaVideo resourceVideo = (ResourceMediaVideo) iEvent.getResource();
                    // A video is accepted only with both a file path and a preview image. The
                    // preview fills the photo fields, the stream URL is cleared and the video is
                    // marked pending upload and not processed.
                    if (resourceVideo != null
                            && !TextUtils.isEmpty(resourceVideo.getVideoFilePath())
                            && !TextUtils.isEmpty(resourceVideo.getVideoPreviewImage())) {

                        mDraft.setPhotoFullUrl(resourceVideo.getVideoPreviewImage());
                        mDraft.setPhotoInlineUrl(resourceVideo.getVideoPreviewImage());

                        mDraft.setVideoLocalPath(resourceVideo.getVideoFilePath());
                        mDraft.setStreamingVideoUrl(null);
                        mDraft.setIsVideoPendingUpload(true);
                        mDraft.setIsVideoProcessed(false);

                        refreshMediafields();
                    }
                    break;
            }

        } else if (iEvent.isFailed()) {

            hideProgressDialog();

            // Hides the spinner and shows the picker's own error text as an alert toast.
            CareDroidToast.showText(getActivity(), iEvent.getErrorMessage(getBaseActivity()), CareDroidToast.Style.ALERT);
        }
    }

    @Override
    public void logEntityAnalytics() {
        JSONObject analyticProperties = new JSONObject();
        // Records booleans for whether the saved draft had a photo and a video, based on the
        // inline photo URL and video playback URL.
        Analytics.put(analyticProperties, "Photo", !TextUtils.isEmpty(mDraft.getPhotoInlineUrl()));
        Analytics.put(analyticProperties, "Video", !TextUtils.isEmpty(mDraft.getVideoPlaybackUrl()));

        /* Track life cycles */
        Analytics.getInstance().trackModuleEvent("Item added", "Journal entry", analyticProperties);
    }
}
