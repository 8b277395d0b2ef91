package com.evvinex.caredroid.careapp.ui.common.picker.internal.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.pods.dialog.PatchedDialogFragment;

/**
 * Asks whether to take a new video with the camera or to choose one from the gallery.
 */
public class DialogVideoPickerFragment extends PatchedDialogFragment implements DialogInterface.OnClickListener {

    public static final String TAG = DialogVideoPickerFragment.class.getSimpleName();

    /**
     * Told of the choice.
     */
    public interface Callback {
        void onVideoPickerCameraAsked();

        void onVideoPickerGalleryAsked();

        void onVideoPickerCancelAsked();
    }

    private Callback mCallback;

    public static DialogVideoPickerFragment newInstance() {
        return new DialogVideoPickerFragment();
    }

    public void setCallback(final Callback callback) {
        mCallback = callback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.picker_video_title)
                .setItems(new CharSequence[]{getString(R.string.picker_video_camera), getString(R.string.picker_video_gallery)}, this)
                .setNegativeButton(android.R.string.cancel, this)
                .create();
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        if (mCallback == null) {
            return;
        }
        if (which == 0) {
            mCallback.onVideoPickerCameraAsked();
        } else if (which == 1) {
            mCallback.onVideoPickerGalleryAsked();
        } else {
            mCallback.onVideoPickerCancelAsked();
        }
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
        if (mCallback != null) {
            mCallback.onVideoPickerCancelAsked();
        }
    }
}
