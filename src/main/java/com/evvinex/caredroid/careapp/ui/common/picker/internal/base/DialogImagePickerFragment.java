package com.evvinex.caredroid.careapp.ui.common.picker.internal.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.pods.dialog.PatchedDialogFragment;

/**
 * Asks whether to take a new photo with the camera or to choose one from the gallery.
 */
public class DialogImagePickerFragment extends PatchedDialogFragment implements DialogInterface.OnClickListener {

    public static final String TAG = DialogImagePickerFragment.class.getSimpleName();

    /**
     * Told of the choice.
     */
    public interface Callback {
        void onPhotoPickerCameraAsked();

        void onPhotoPickerGalleryAsked();

        void onPhotoPickerCancelAsked();
    }

    private Callback mCallback;

    public static DialogImagePickerFragment newInstance() {
        return new DialogImagePickerFragment();
    }

    public void setCallback(final Callback callback) {
        mCallback = callback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.picker_photo_title)
                .setItems(new CharSequence[]{getString(R.string.picker_photo_camera), getString(R.string.picker_photo_gallery)}, this)
                .setNegativeButton(android.R.string.cancel, this)
                .create();
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        if (mCallback == null) {
            return;
        }
        if (which == 0) {
            mCallback.onPhotoPickerCameraAsked();
        } else if (which == 1) {
            mCallback.onPhotoPickerGalleryAsked();
        } else {
            mCallback.onPhotoPickerCancelAsked();
        }
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
        if (mCallback != null) {
            mCallback.onPhotoPickerCancelAsked();
        }
    }
}
