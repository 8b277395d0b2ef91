/*
 * Runs one external pick flow per activity (camera, gallery, video or contact) and reports each
 * outcome on the event bus as a ResourcePickerEvent. A caller gets the per-activity instance
 * through getInstance, then calls start with a Builder. start then launches a media picker
 * manager, shows a camera-or-gallery dialog, or fires a contact pick intent. Results come back
 * through onActivityResult, the manager callbacks or the dialog callbacks, which post processed,
 * processing, cancel or failed events carrying the Builder. The Builder is kept in the activity's
 * instance state, while the media managers and the last picked image sit in static fields and are
 * kept when the activity is recreated.
 */
package com.evvinex.caredroid.careapp.ui.common.picker;

import android.Manifest.permission;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.ui.ResourcePickerEvent;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.common.picker.internal.base.DialogImagePickerFragment;
import com.evvinex.caredroid.careapp.ui.common.picker.internal.base.DialogVideoPickerFragment;
import com.evvinex.caredroid.careapp.ui.common.picker.internal.base.Resource;
import com.evvinex.caredroid.careapp.ui.common.picker.internal.base.Resource.Type;
import com.evvinex.caredroid.careapp.ui.common.picker.internal.media.ResourceMediaImagePickerManager;
import com.evvinex.caredroid.careapp.ui.common.picker.internal.media.ResourceMediaVideoPickerManager;
import com.evvinex.caredroid.careapp.utils.IntentUtils;
import com.evvinex.caredroid.careapp.utils.task.DetachableTask;
import com.evvinex.caredroid.pods.camera.CropImageIntentBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * ResourcePicker is responsible of the user interaction with the external pickers from the system (gallery, camera, video, contacts, etc.), one instance per activity.
 * <p/>
 * You simply need to start the ResourcePicker by using the provided Builder. The Builder is kept in the saved instance state, so it is still there when we come back
 * from a rotation while the {@link DialogImagePickerFragment} is shown.
 * <p/>
 * The system will inform you through the event bus with a {@link ResourcePickerEvent} when a resource has been chosen, cancelled or if something has gone wrong.
 *
 */
public final class ResourcePicker extends BaseActivity.LifeCycleAdapter implements DialogImagePickerFragment.Callback, DialogVideoPickerFragment.Callback,
        ResourceMediaImagePickerManager.Callback, ResourceMediaVideoPickerManager.Callback {

    // Private: Constants ---------------------------------------------------------------------------------------------------------------------------------

    private static final String TAG = ResourcePicker.class.getSimpleName();

    /**
     * Holds one pick request: the resource type, the picker, an optional target tag, and the crop
     * and thumbnail options. It is stored two ways: as Gson JSON through toActionParameter and
     * fromActionParameters using the SerializedName keys, and as a Parcelable so the picker can
     * save and restore it in instance state.
     */
    public static final class Builder implements Parcelable {

        /**
         * Used by cropImage() and as the fallback whenever a stored crop size is 0.
         */
        public static final int DEFAULT_CROP_WIDTH = 150;
        public static final int DEFAULT_CROP_HEIGHT = 150;

        /**
         * These keys are what toActionParameter writes and fromActionParameters reads. Renaming
         * one stops JSON built with the old key from filling that field.
         */
        @SerializedName(value = "type")
        private final Type mType;
        @SerializedName(value = "type_filter")
        private final PickerType mPickerType;
        @SerializedName(value = "target_tag")
        private String mTargetTag;
        @SerializedName(value = "should_crop_image")
        private boolean mShouldCropImage;
        @SerializedName(value = "should_create_thumbnails")
        private boolean mShouldCreateThumbnails;
        @SerializedName(value = "crop_image_width")
        private int mPhotoCropWidth;
        @SerializedName(value = "crop_image_height")
        private int mPhotoCropHeight;

        private Builder(Type type, PickerType picker) {
            mType = type;
            mPickerType = picker;
        }

        // Variants
        public static Builder create(Type type, PickerType picker) {
            return new Builder(type, picker);
        }

        /**
         * Reverses toActionParameter: the string is URI-decoded first, then parsed as JSON. Keys
         * missing from the JSON leave their fields null, false or 0, and the crop getters turn a 0
         * size into the default.
         */
        public static Builder fromActionParameters(String actionParameters) {
            return GsonFactory.getCacheFactory().fromJson(Uri.decode(actionParameters), Builder.class);
        }

        // Builder
        public Builder withTarget(String tag) {
            mTargetTag = tag;
            return this;
        }

        public Builder generateThumbnail() {
            mShouldCreateThumbnails = true;
            return this;
        }

        /**
         * Maps the resource type to the runtime permissions it needs. CONTACT needs contact read
         * access; IMAGE and VIDEO both need camera plus external storage read and write; any other
         * type gets an empty array. A null type makes the switch throw NullPointerException.
         */
        public String[] getPermissionsFromType() {
            String[] permissions;
            switch (mType) {
                case CONTACT:
                    permissions = new String[] {
                            permission.READ_CONTACTS
                    };
                    break;

                case IMAGE:
                case VIDEO:
                    permissions = new String[] {
                            permission.CAMERA,
                            permission.READ_EXTERNAL_STORAGE,
                            permission.WRITE_EXTERNAL_STORAGE
                    };
                    break;

                default:
                    permissions = new String[] {};
            }

            return permissions;
        }

        /**
         * Turns cropping on at the default 150 x 150 size.
         */
        public Builder cropImage() {
            return cropImage(DEFAULT_CROP_WIDTH, DEFAULT_CROP_HEIGHT);
        }

        /**
         * Sizes are stored as given; a 0 is later read back as the default by the getters.
         */
        public Builder cropImage(int width, int height) {
            mShouldCropImage = true;
            mPhotoCropWidth = width;
            mPhotoCropHeight = height;
            return this;
        }

        // Getters
        public Type getType() {
            return mType;
        }

        public String getTargetTag() {
            return mTargetTag;
        }

        public PickerType getPickerType() {
            return mPickerType;
        }

        public boolean shouldCropImage() {
            return mShouldCropImage;
        }

        public boolean shouldCreateThumbnails() {
            return mShouldCreateThumbnails;
        }

        /**
         * A size of 0 means unset. A Builder parsed from JSON without crop_image_width returns 150
         * here, while cropImage(300, 200) returns 300.
         */
        public int getPhotoCropWidth() {
            return mPhotoCropWidth != 0 ? mPhotoCropWidth : DEFAULT_CROP_WIDTH;
        }

        public int getPhotoCropHeight() {
            return mPhotoCropHeight != 0 ? mPhotoCropHeight : DEFAULT_CROP_HEIGHT;
        }

        /**
         * Transform the current instance of the Builder to a cached string which will serve as a parameter for any chosen action in the application.
         *
         * @return the cached string for current Builder
         */
        public String toActionParameter() {
            // Produces JSON keyed by the SerializedName values, which fromActionParameters parses
            // back into an equal Builder.
            return GsonFactory.getCacheFactory().toJson(this);
        }

        // ===========================================================================
        // Parcelable Methods
        // ===========================================================================

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Enums are written as ordinals, with -1 for null, so reordering the Type or
            // PickerType constants changes what a saved parcel restores to. Every field must be
            // written in exactly the order the Parcel constructor reads it.
            dest.writeInt(mType == null ? -1 : mType.ordinal());
            dest.writeInt(mPickerType == null ? -1 : mPickerType.ordinal());
            dest.writeString(mTargetTag);
            // Booleans take one byte each: 1 for true, 0 for false.
            dest.writeByte(mShouldCropImage ? (byte) 1 : (byte) 0);
            dest.writeByte(mShouldCreateThumbnails ? (byte) 1 : (byte) 0);
            dest.writeInt(mPhotoCropWidth);
            dest.writeInt(mPhotoCropHeight);
        }

        /**
         * Reads back in the order writeToParcel wrote. An ordinal of -1 restores null; any other
         * value indexes the enum's values().
         */
        protected Builder(Parcel parcel) {
            int tmpMType = parcel.readInt();
            mType = tmpMType == -1 ? null : Type.values()[tmpMType];
            int tmpMPickerType = parcel.readInt();
            mPickerType = tmpMPickerType == -1 ? null : PickerType.values()[tmpMPickerType];
            mTargetTag = parcel.readString();
            mShouldCropImage = parcel.readByte() != 0;
            mShouldCreateThumbnails = parcel.readByte() != 0;
            mPhotoCropWidth = parcel.readInt();
            mPhotoCropHeight = parcel.readInt();
        }

        /**
         * Lets Bundle.getParcelable rebuild the Builder in the ResourcePicker constructor after
         * recreation.
         */
        public static final Parcelable.Creator<Builder> CREATOR = new Parcelable.Creator<Builder>() {
            @Override
            public Builder createFromParcel(Parcel source) {
                return new Builder(source);
            }

            @Override
            public Builder[] newArray(int size) {
                return new Builder[size];
            }
        };
    }

    /**
     * start() dispatches on these values. onActivityResult also compares request codes against the
     * ordinals of the image and video camera and gallery constants, so reordering them changes
     * which results are recognised.
     */
    public enum PickerType {
        CONTACT_BY_NAME,
        CONTACT_BY_EMAIL,
        IMAGE_CAMERA,
        IMAGE_GALLERY,
        IMAGE_CAMERA_OR_GALLERY,
        VIDEO_CAMERA,
        VIDEO_GALLERY,
        VIDEO_CAMERA_OR_GALLERY,
    }

    /**
     * These codes are checked after the PickerType ordinals in onActivityResult. If one equalled
     * an image or video camera or gallery ordinal, its results would go to the media managers
     * instead.
     */
    private static final int CONTACT_REQUEST_ID = Authorities.intentCode(TAG, "contact");
    private static final int CROP_IMAGE_REQUEST_ID = Authorities.intentCode(TAG, "cropImage");

    /**
     * Bundle key under which onActivitySavedInstance saves the Builder and the constructor reads
     * it back.
     */
    private static final String KEY_PHOTO_PICKER_PARAMETERS = Authorities.keyName(TAG, "resourcePhotoPickerParameters");
    private static final String KEY_RESOURCE_MEDIA_IMAGE = Authorities.keyName(TAG, "resourceMediaImage");
    private static final String KEY_RESOURCE_MEDIA_VIDEO = Authorities.keyName(TAG, "resourceMediaVideo");

    /**
     * Keeps one picker per activity. getInstance looks here first, the constructor adds itself,
     * and onActivityDestroyed removes the entry, so a recreated activity gets a fresh instance.
     */
    private static final Map<BaseActivity, ResourcePicker> sInstances = Collections.synchronizedMap(new HashMap<BaseActivity, ResourcePicker>());

    // Private: Members -----------------------------------------------------------------------------------------------------------------------------------

    private final BaseActivity mActivity;
    /**
     * The current request, set by start() or restored from saved state. Every event this class
     * posts carries it.
     */
    private Builder mBuilder;

    // -- IMAGE
    private static ResourceMediaImagePickerManager sMediaImagePickerManager;
    /**
     * The picked image, kept from onImageAvailable until onCropImageResult while the crop activity
     * runs. It is static like the managers, so a new picker instance after recreation still sees
     * it.
     */
    private static ResourceMediaImage sResourceMediaImage;
    /**
     * Dialog references belong to each instance; onActivityCreated finds them again by tag after
     * recreation.
     */
    private DialogImagePickerFragment mPhotoPickerDialog;
    private DialogVideoPickerFragment mVideoPickerDialog;

    // -- VIDEO
    private static ResourceMediaVideoPickerManager sMediaVideoPickerManager;
    private static ResourceMediaVideo sResourceMediaVideo;

    // Constructors ---------------------------------------------------------------------------------------------------------------------------------------

    private ResourcePicker(BaseActivity activity, Bundle savedInstanceState) {
        mActivity = activity;
        // Registering makes saved-state, activity-result and creation callbacks reach this object.
        mActivity.registerLifeCycleListener(this);

        // Restores the Builder of a pick that was in progress when the activity was recreated, so
        // later events still carry it.
        if (savedInstanceState != null) {
            mBuilder = savedInstanceState.getParcelable(KEY_PHOTO_PICKER_PARAMETERS);
        }

        sInstances.put(activity, this);
    }

    /**
     * The class lock covers both the map lookup and the constructor's put, so two calls for the
     * same activity cannot both construct. savedInstanceState is used only when a new instance is
     * created.
     */
    public static synchronized ResourcePicker getInstance(BaseActivity activity, Bundle savedInstanceState) {
        ResourcePicker instance = sInstances.get(activity);
        return instance == null ? new ResourcePicker(activity, savedInstanceState) : instance;
    }

    // BaseActivity - Overridden Methods ------------------------------------------------------------------------------------------------------------------

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onActivityCreated(BaseActivity activity) {
        // Reconnects any picker dialogs the FragmentManager has restored under their tags, so
        // their button presses reach this instance.
        final FragmentManager manager = mActivity.getSupportFragmentManager();
        mPhotoPickerDialog = (DialogImagePickerFragment) manager.findFragmentByTag(DialogImagePickerFragment.TAG);
        if (mPhotoPickerDialog != null) {
            mPhotoPickerDialog.setCallback(this);
        }

        mVideoPickerDialog = (DialogVideoPickerFragment) manager.findFragmentByTag(DialogVideoPickerFragment.TAG);
        if (mVideoPickerDialog != null) {
            mVideoPickerDialog.setCallback(this);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onActivityDestroyed(BaseActivity activity) {
        // Detaching the callbacks stops the dialogs from calling into a picker whose activity is
        // gone; removing the map entry lets a new activity get a fresh picker.
        if (mPhotoPickerDialog != null) {
            mPhotoPickerDialog.setCallback(null);
            mPhotoPickerDialog = null;
        }

        if (mVideoPickerDialog != null) {
            mVideoPickerDialog.setCallback(null);
            mVideoPickerDialog = null;
        }

        sInstances.remove(mActivity);
    }

    @Override
    public final void onActivitySavedInstance(Bundle outState) {
        // Written only once a pick has started; otherwise nothing is saved and the constructor
        // leaves mBuilder null.
        if (mBuilder != null) {
            outState.putParcelable(KEY_PHOTO_PICKER_PARAMETERS, mBuilder);
        }
    }

    // Public ---------------------------------------------------------------------------------------------------------------------------------------------

    public final void start(Builder builder) {
        mBuilder = builder;

        // IMAGE and VIDEO share one branch, so the picker type alone chooses the flow: Type.IMAGE
        // with VIDEO_GALLERY starts the video gallery. A contact picker type under IMAGE or VIDEO
        // matches no branch, and nothing starts.
        if (mBuilder.getType() == Type.IMAGE || mBuilder.getType() == Type.VIDEO) {
            if (mBuilder.getPickerType() == PickerType.IMAGE_CAMERA)
                onStartImageCamera();
            else if (mBuilder.getPickerType() == PickerType.IMAGE_GALLERY)
                onStartImageGallery();
            else if (mBuilder.getPickerType() == PickerType.IMAGE_CAMERA_OR_GALLERY)
                onPhotoPickerDialogFragment(mActivity);
            else if (mBuilder.getPickerType() == PickerType.VIDEO_CAMERA)
                onStartVideoCamera();
            else if (mBuilder.getPickerType() == PickerType.VIDEO_GALLERY)
                onStartVideoGallery();
            else if (mBuilder.getPickerType() == PickerType.VIDEO_CAMERA_OR_GALLERY)
                onVideoPickerDialogFragment(mActivity);
        }
        else if (mBuilder.getType() == Type.CONTACT) {
            onStartContact();
        }
    }

    // Private --------------------------------------------------------------------------------------------------------------------------------------------

    // IMPLEMENTATIONS

    @Override
    public final void onImageAvailable(ResourceMediaImage resource) {
        // Kept in the static field so onCropImageResult can still reach it after the crop activity
        // returns.
        sResourceMediaImage = resource;

        // Without cropping the image is final: the event is posted now and the manager is
        // released. With cropping, the processed event waits for the crop activity's result.
        if (! mBuilder.shouldCropImage()) {
            EventProvider.getBus().post(ResourcePickerEvent.processed(mBuilder, resource));
            sMediaImagePickerManager = null;
        } else {
            sResourceMediaImage.setFileCropped(sMediaImagePickerManager.generateFileName());
            // The crop writes to the newly generated cropped-file path at the builder's size (150
            // x 150 unless set), reading from the original image file.
            final CropImageIntentBuilder builder = new CropImageIntentBuilder(mBuilder.getPhotoCropWidth(), mBuilder.getPhotoCropHeight(), Uri.parse(sResourceMediaImage.getFileCroppedImage()));
            builder.setSourceImage(Uri.parse(sResourceMediaImage.getFilePathOriginal()));
            mActivity.startActivityForResult(builder.getIntent(mActivity), CROP_IMAGE_REQUEST_ID);
        }
    }

    @Override
    public final void onImageProcessing(int percentage) {
        // Forwards the manager's progress percentage as a processing event.
        EventProvider.getBus().post(ResourcePickerEvent.processing(mBuilder, percentage));
    }

    @Override
    public final void onVideoChosen(ResourceMediaVideo resource) {
        // Videos have no crop step, so the first result is final and the manager is released.
        EventProvider.getBus().post(ResourcePickerEvent.processed(mBuilder, resource));
        sMediaVideoPickerManager = null;
    }

    @Override
    public final void onError(String message) {
        // The message is wrapped in an Exception only for the bug report. Image and video managers
        // share this callback, so both are cleared.
        CareDroidBugReport.reportException(new Exception(message));
        EventProvider.getBus().post(ResourcePickerEvent.failed(mBuilder));

        // Reset pickers
        sMediaImagePickerManager = null;
        sMediaVideoPickerManager = null;
    }

    /**
     * Dispatches the result of a system picker to the matching handler.
     *
     * @param requestCode the request code from the system after a user chosed.
     * @param resultCode  the result code from the system after a user chosed.
     * @param data        the result data with Intent from the system after a user chosed.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is routed by request code. RESULT_CANCELED posts a cancel for any request
        // code, and other result codes are ignored here.
        if (resultCode == Activity.RESULT_OK) {
            // IMAGE
            if (requestCode == PickerType.IMAGE_GALLERY.ordinal() || requestCode == PickerType.IMAGE_CAMERA.ordinal()) {
                // The static manager is null if a previous result already cleared it or the
                // process was restarted; the result is then dropped. setCallback re-points the
                // manager at this instance, which may be a new one after recreation.
                if (sMediaImagePickerManager != null) {
                    sMediaImagePickerManager.setCallback(this);
                    sMediaImagePickerManager.submit(requestCode, data);
                }
            }

            // VIDEO
            else if (requestCode == PickerType.VIDEO_GALLERY.ordinal() || requestCode == PickerType.VIDEO_CAMERA.ordinal()) {
                if (sMediaVideoPickerManager != null) {
                    sMediaVideoPickerManager.setCallback(this);
                    sMediaVideoPickerManager.submit(requestCode, data);
                }
            }

            // CONTACT
            else if (requestCode == CONTACT_REQUEST_ID) {
                // The chosen contact is resolved by SystemContactQueryTask, off the main thread.
                onContactResult(resultCode, data);
            }

            // CROP IMAGE
            else if (requestCode == CROP_IMAGE_REQUEST_ID) {
                // Posts the image stored by onImageAvailable, now cropped.
                onCropImageResult(resultCode);
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            EventProvider.getBus().post(ResourcePickerEvent.cancel(mBuilder));
        }
    }

    @Override
    public final void onPhotoPickerCameraAsked() {
        onStartImageCamera();
        // The picker is launched before the dialogs are dismissed. hideProgressDialog also clears
        // the dialog callbacks, so no further presses reach this instance.
        hideProgressDialog(mActivity);
    }

    @Override
    public final void onPhotoPickerGalleryAsked() {
        onStartImageGallery();
        hideProgressDialog(mActivity);
    }

    @Override
    public final void onPhotoPickerCancelAsked() {
        // Closing the dialog without a choice ends the request with a cancel event.
        EventProvider.getBus().post(ResourcePickerEvent.cancel(mBuilder));
    }

    @Override
    public final void onVideoPickerCameraAsked() {
        onStartVideoCamera();
        hideProgressDialog(mActivity);
    }

    @Override
    public final void onVideoPickerGalleryAsked() {
        onStartVideoGallery();
        hideProgressDialog(mActivity);
    }

    @Override
    public final void onVideoPickerCancelAsked() {
        EventProvider.getBus().post(ResourcePickerEvent.cancel(mBuilder));
    }

    // ACTIONS

    private void onStartImageGallery() {
        try {
            // Each start replaces the static manager, so only the latest image request receives
            // results. Exceptions while launching are only reported, and no event is posted.
            sMediaImagePickerManager = new ResourceMediaImagePickerManager(mActivity, PickerType.IMAGE_GALLERY, mBuilder.shouldCropImage(), mBuilder.shouldCreateThumbnails());
            sMediaImagePickerManager.setCallback(this);
            sMediaImagePickerManager.choose();
        } catch (Exception e) {
            CareDroidBugReport.reportException(e);
        }
    }

    private void onStartImageCamera() {
        try {
            sMediaImagePickerManager = new ResourceMediaImagePickerManager(mActivity, PickerType.IMAGE_CAMERA, mBuilder.shouldCropImage(), mBuilder.shouldCreateThumbnails());
            sMediaImagePickerManager.setCallback(this);
            sMediaImagePickerManager.choose();
        } catch (Exception e) {
            CareDroidBugReport.reportException(e);
        }

    }

    private void onStartVideoGallery() {
        try {
            // Video managers take no crop flag; only the thumbnail option comes from the builder.
            sMediaVideoPickerManager = new ResourceMediaVideoPickerManager(mActivity, PickerType.VIDEO_GALLERY, mBuilder.shouldCreateThumbnails());
            sMediaVideoPickerManager.setCallback(this);
            sMediaVideoPickerManager.choose();
        } catch (Exception e) {
            CareDroidBugReport.reportException(e);
        }
    }

    private void onStartVideoCamera() {
        try {
            sMediaVideoPickerManager = new ResourceMediaVideoPickerManager(mActivity, PickerType.VIDEO_CAMERA, mBuilder.shouldCreateThumbnails());
            sMediaVideoPickerManager.setCallback(this);
            sMediaVideoPickerManager.choose();
        } catch (Exception e) {
            CareDroidBugReport.reportException(e);
        }
    }

    private void onStartContact() {
        Uri contactUri = null;

        PickerType pickerType = mBuilder.getPickerType();
        // Only the two contact picker types set a URI; any other type leaves contactUri null. A
        // null picker type makes the switch throw NullPointerException.
        switch (pickerType) {
            case CONTACT_BY_NAME:
                contactUri = ContactsContract.Contacts.CONTENT_URI;
                break;

            case CONTACT_BY_EMAIL:
                contactUri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
                break;

            default:
                break;
        }

        final Intent choose = new Intent(Intent.ACTION_PICK, contactUri);
        // If no activity can handle the pick, or starting it throws ActivityNotFoundException, the
        // user sees an unsupported-action toast and no event is posted.
        if (IntentUtils.canResolveIntent(mActivity, choose)) {
            try {
                mActivity.startActivityForResult(choose, CONTACT_REQUEST_ID);
                return;
            } catch (ActivityNotFoundException e) {
                // Nothing to do. The next code will always be the same.
            }
        }

        CareDroidToast.showText(mActivity, mActivity.getString(R.string.device_unsupported_action), CareDroidToast.Style.INFO);
    }

    private void onContactResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // A missing intent or data URI is dropped without posting any event.
            if (data != null && data.getData() != null) {
                new SystemContactQueryTask(mActivity, mActivity.getContentResolver()).executeSerial(data.getData());
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            EventProvider.getBus().post(ResourcePickerEvent.cancel(mBuilder));
        }
        else {
            EventProvider.getBus().post(ResourcePickerEvent.failed(mBuilder));
        }
    }

    private void onCropImageResult(int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            if (sResourceMediaImage != null) {
                // Posts a clone of the stored image, then clears the static image and manager so a
                // repeated crop result finds null and posts nothing.
                EventProvider.getBus().post(ResourcePickerEvent.processed(mBuilder, (Resource) sResourceMediaImage.clone()));
                sMediaImagePickerManager = null;
                sResourceMediaImage = null;
            }
        }
        else if (resultCode == Activity.RESULT_CANCELED) {
            EventProvider.getBus().post(ResourcePickerEvent.cancel(mBuilder));
        }
        else {
            EventProvider.getBus().post(ResourcePickerEvent.failed(mBuilder));
        }
    }

    // DIALOG IMAGE/
    private void onPhotoPickerDialogFragment(BaseActivity activity) {
        final FragmentManager fm = activity.getSupportFragmentManager();
        Fragment photoPickerFragment = fm.findFragmentByTag(DialogImagePickerFragment.TAG);
        // Any dialog already under this tag is removed in the same transaction that shows the new
        // one, so at most one photo picker dialog is attached.
        final FragmentTransaction transaction = fm.beginTransaction();
        if (photoPickerFragment != null) {
            transaction.remove(photoPickerFragment);
        }

        // The callback is set directly here; after recreation onActivityCreated sets it again on
        // the restored dialog.
        mPhotoPickerDialog = DialogImagePickerFragment.newInstance();
        mPhotoPickerDialog.setCallback(this);
        mPhotoPickerDialog.show(transaction, DialogImagePickerFragment.TAG);
    }

    // DIALOG VIDEO
    private void onVideoPickerDialogFragment(BaseActivity activity) {
        final FragmentManager fm = activity.getSupportFragmentManager();
        Fragment videoPickerFragment = fm.findFragmentByTag(DialogVideoPickerFragment.TAG);
        // Same replace-then-show steps as the photo dialog, for the video dialog.
        final FragmentTransaction transaction = fm.beginTransaction();
        if (videoPickerFragment != null) {
            transaction.remove(videoPickerFragment);
        }

        mVideoPickerDialog = DialogVideoPickerFragment.newInstance();
        mVideoPickerDialog.setCallback(this);
        mVideoPickerDialog.show(transaction, DialogVideoPickerFragment.TAG);
    }

    private void hideProgressDialog(BaseActivity activity) {
        final FragmentManager manager = activity.getSupportFragmentManager();

        // When the field is null, the dialog is looked up by tag so a restored dialog is still
        // dismissed.
        if (mPhotoPickerDialog == null) {
            mPhotoPickerDialog = (DialogImagePickerFragment) manager.findFragmentByTag(DialogImagePickerFragment.TAG);
        }
        if (mPhotoPickerDialog != null) {
            // dismissAllowingStateLoss does not throw if the activity's state has already been
            // saved.
            mPhotoPickerDialog.dismissAllowingStateLoss();
            mPhotoPickerDialog.setCallback(null);
            mPhotoPickerDialog = null;
        }

        if (mVideoPickerDialog == null) {
            mVideoPickerDialog = (DialogVideoPickerFragment) manager.findFragmentByTag(DialogVideoPickerFragment.TAG);
        }
        if (mVideoPickerDialog != null) {
            mVideoPickerDialog.dismissAllowingStateLoss();
            mVideoPickerDialog.setCallback(null);
            mVideoPickerDialog = null;
        }
    }

    // Nested ---------------------------------------------------------------------------------------------------------------------------------------------

    private final class SystemContactQueryTask extends DetachableTask<Activity, Uri, Void, ResourceContact> {

        public SystemContactQueryTask(Activity activity, ContentResolver resolver) {
            super(activity, null);
        }

        @Override
        protected final ResourceContact doInBackground(Uri... params) {
            // Runs off the main thread on the single URI passed to executeSerial.
            return ResourceContact.getContactFromUri(getActivity(), params[0]);
        }

        @Override
        protected final void onSuccess(ResourceContact contact) {
            // Reads the picker's mBuilder when the query finishes, not when it started.
            EventProvider.getBus().post(ResourcePickerEvent.processed(mBuilder, contact));
        }

        @Override
        protected final void onCancelled(ResourceContact contact) {
            // A cancelled query is reported to listeners as a user cancel.
            EventProvider.getBus().post(ResourcePickerEvent.cancel(mBuilder));
        }

    }

}
