/*
 * Base screen for writing a post, with subject and body fields, the author's avatar and name, a
 * send button and a row of selected photo thumbnails. Photos arrive either as picker events on the
 * Otto bus, matched by this fragment's tag, or from the camera-roll callback. PhotoSelection keeps
 * them as a map from each path to its thumbnail view. Picker requests and other module actions go
 * out through mCallback. Send calls the inherited saveDraft, and restoreFieldsFromDraft hands
 * mDraft to the subclass through onRefreshViewAsked.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.CareDroidPicasso;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.events.ui.ResourcePickerEvent;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.ui.common.picker.CameraRollFragment;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourceMediaImage;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourcePicker;
import com.evvinex.caredroid.careapp.ui.common.picker.internal.base.Resource;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public abstract class BasePostEditFragment<T extends BaseCachedModel> extends BaseEditFragment<T> implements CameraRollFragment.Callback,
                                                                                                        ModuleCallback {


    public static final String TAG = BasePostEditFragment.class.getSimpleName();

    @BindView(R.id.module_base_post_edit_avatar)
    protected AvatarCircleView mAvatarView;

    @BindView(R.id.module_base_post_edit_name)
    protected TextView mNameView;

    @BindView(R.id.module_base_post_edit_body)
    public ClearEditText mPostBodyTxtView;

    @BindView(R.id.module_base_post_edit_subject)
    public ClearEditText mPostSubjectTxtView;

    @BindView(R.id.module_base_post_edit_send)
    protected ImageView mSendView;

    @BindView(R.id.module_base_post_edit_selected_photo_container)
    protected LinearLayout mPhotosContainer;

    /**
     * Created in onCreateView once mPhotosContainer is bound; every path that adds photos goes
     * through it.
     */
    private PhotoSelection mPhotoSelection;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View result = super.onCreateView(inflater, container, savedInstanceState);
        // Built after super.onCreateView because it needs the bound photo container.
        mPhotoSelection = new PhotoSelection(getActivity(), mPhotosContainer);

        return result;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_module_base_post_edit;
    }

    @OnClick(R.id.module_base_post_edit_send)
    public void onSendClickAsked() {
        // Sending only saves the draft through the inherited saveDraft.
        saveDraft();
    }

    /**
     * Receives the draft whose values the fields should show; restoreFieldsFromDraft calls it.
     */
    protected abstract void onRefreshViewAsked(final T draft);

    @Override
    public void onModuleActionAsked(final Uri uri)
    {
        // Actions from child modules are passed on unchanged to this fragment's own callback.
        mCallback.onModuleActionAsked(uri);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public void restoreFieldsFromDraft() {
        // Restoring the fields from the inherited mDraft is left wholly to the subclass.
        onRefreshViewAsked(mDraft);
    }

    /**
     * Must match the tag given to withTarget in the picker requests, or onResourcePickerEvent
     * drops the results.
     */
    protected abstract String getFragmentTag();

    @Subscribe
    public void onResourcePickerEvent(final ResourcePickerEvent resourcePickerEvent) {
        // Handles only picker events addressed to this screen's fragment tag; events for other screens are
        // ignored.
        if(resourcePickerEvent.hasTargetTag(getFragmentTag())) {
            if(resourcePickerEvent.isCancelled()) {
                hideProgressDialog();
            } else if(resourcePickerEvent.isProcessing()) {
                // The dialog is shown only at progress 0, so later progress events of the same job
                // do not reopen it.
                if(resourcePickerEvent.getProgress() == 0) {
                    showProgressDialog(false, getString(R.string.picker_processing));
                }
            } else if(resourcePickerEvent.isProcessed()) {
                hideProgressDialog();
                // Only image results add a thumbnail; a missing resource or an empty thumbnail
                // path is ignored, as is any other type.
                switch (resourcePickerEvent.getType()) {
                    case IMAGE:
                        final ResourceMediaImage resource = (ResourceMediaImage)resourcePickerEvent.getResource();
                        if(resource != null && !TextUtils.isEmpty(resource.getFileThumbnail())) {
                            mPhotoSelection.addPhoto(resource.getFileThumbnail());
                        }
                        break;
                }
            } else if(resourcePickerEvent.isFailed()) {
                hideProgressDialog();
                // Failures close the dialog and show the event's error message as an alert toast.
                CareDroidToast.showText(getActivity(), resourcePickerEvent.getErrorMessage(getActivity()), CareDroidToast.Style.ALERT);
            }
        }
    }



    @Override
    public void onCameraPickerAsked() {
        // Requests a camera image with a thumbnail, targeted at getFragmentTag so the result
        // passes the tag check, for the person and entity in this screen's URI.
        mCallback.onModuleActionAsked(ModuleUri.performActionPicker(ResourcePicker.Builder.create(Resource.Type.IMAGE,
                ResourcePicker.PickerType.IMAGE_CAMERA).generateThumbnail().withTarget(getFragmentTag()))
                .forPerson(ModuleUri.getPersonId(getUri()))
                .on(ModuleUri.getEntityName(getUri()))
                .build());
    }

    @Override
    public void onGalleryPickerAsked() {
        // Same request as onCameraPickerAsked, but from the gallery.
        mCallback.onModuleActionAsked(ModuleUri.performActionPicker(ResourcePicker.Builder.create(Resource.Type.IMAGE,
                ResourcePicker.PickerType.IMAGE_GALLERY).generateThumbnail().withTarget(getFragmentTag()))
                .forPerson(ModuleUri.getPersonId(getUri()))
                .on(ModuleUri.getEntityName(getUri()))
                .build());
    }

    @Override
    public void onCameraRollPhotoSelected(final File photo) {
        // The camera roll supplies a file whose absolute path is added directly, with no thumbnail
        // step.
        mPhotoSelection.addPhoto(photo.getAbsolutePath());
    }

    /**
     * Keyed by file path; 5 is only the map's initial capacity, not a limit. It also serves as the
     * click listener for every close icon it creates.
     */
    private static final class PhotoSelection extends HashMap<String, PhotoSelectionView> implements View.OnClickListener {

        /**
         * The context is held weakly; once it has been collected, addPhoto adds nothing.
         */
        private WeakReference<Context> contextRef;
        private LinearLayout container;

        public PhotoSelection(final Context context, final LinearLayout container) {
            super(5);
            this.contextRef = new WeakReference<>(context);
            this.container = container;
        }

        public final void addPhoto(final String path) {
            final Context context = contextRef.get();
            if(context != null) {
                final PhotoSelectionView photoSelectionView = new PhotoSelectionView(context);
                final ImageView closeView = photoSelectionView.getCloseView();
                closeView.setOnClickListener(this);
                // The close icon carries its photo's path in a tag, which onClick reads to find
                // what to remove.
                closeView.setTag(R.id.list_item_value, path);

                CareDroidPicasso.load(path).fit().centerCrop().into(photoSelectionView.getPhotoView());

                // Adding a path already present replaces the map entry but leaves the earlier view
                // in the container.
                this.put(path, photoSelectionView);
                container.addView(photoSelectionView);
            }
        }

        @Override
        public final void onClick(final View view) {
            final String path = (String)view.getTag(R.id.list_item_value);
            // Removes the view mapped to the clicked path from both the container and the map; a
            // path no longer in the map does nothing.
            if(this.containsKey(path)) {
                container.removeView(get(path));
                this.remove(path);
            }
        }
    }

    private static final class PhotoSelectionView extends FrameLayout {

        private ImageView photoView;
        private ImageView closeView;

        public PhotoSelectionView(final Context context) {
            super(context);

            final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // Density converts dp to whole pixels with truncation: at density 1.5 the 16 dp margin
            // becomes 24 px and the 100 dp square 150 px.
            final int pixel = (int)(16 * displayMetrics.density);
            closeView = new ImageView(context);
            final FrameLayout.LayoutParams closeLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            closeLayout.setMargins(pixel, pixel, pixel, pixel);
            // The close icon sits top-left, inset by the margin, and is added after the photo so
            // it draws on top.
            closeLayout.gravity = Gravity.LEFT | Gravity.TOP;
            closeView.setLayoutParams(closeLayout);
            closeView.setBackground(ViewUtils.getSelectableBackground(context));
            closeView.setImageResource(R.drawable.ic_action_close);

            photoView = new ImageView(context);
            photoView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            addView(photoView);
            addView(closeView);

            final int sizeDp = (int)(100 * displayMetrics.density);
            setLayoutParams(new FrameLayout.LayoutParams(sizeDp, sizeDp));
        }

        public final ImageView getPhotoView() {
            return photoView;
        }

        public final ImageView getCloseView() {
            return closeView;
        }
    }
}
