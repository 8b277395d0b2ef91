/*
 * Wires UploadEditFragment to its layout. The constructor looks up each required view by id,
 * stores it in the fragment, and attaches debounced click listeners to the camera and delete
 * buttons. unbind reverses this, clearing the fragment's view fields and both listeners.
 */
package com.evvinex.caredroid.careapp.ui.modules.uploads;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseEditFragment_ViewBinding;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;

public class UploadEditFragment_ViewBinding<T extends UploadEditFragment> extends BaseEditFragment_ViewBinding<T> {
  /**
   * Kept so unbind can detach the listener; the delete button below has no field in the fragment
   * and is held only here.
   */
  private View cameraBtonView;

  private View deleteBtonView;

  @UiThread
  public UploadEditFragment_ViewBinding(final T fragment, View source) {
    super(fragment, source);

    fragment.mPhotoRoot = Utils.findRequiredView(source, R.id.module_upload_edit_photo_root, "field 'mPhotoRoot'");
    fragment.mPhotoView = Utils.findRequiredViewAsType(source, R.id.module_upload_edit_photo, "field 'mPhotoView'", ImageView.class);
    fragment.mEditView = Utils.findRequiredViewAsType(source, R.id.module_upload_edit, "field 'mEditView'", ClearEditText.class);
    View view;
    // One lookup serves both the field and the click handler; the description string names both
    // for the error raised when the view is missing.
    view = Utils.findRequiredView(source, R.id.module_cancel_save_control_cam_bton, "field 'mCameraBton' and method 'onHandlePhotoCameraButton'");
    fragment.mCameraBton = view;
    cameraBtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        fragment.onHandlePhotoCameraButton();
      }
    });
    fragment.mCameraBtonImg = Utils.findRequiredViewAsType(source, R.id.module_cancel_save_control_cam_bton_img, "field 'mCameraBtonImg'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.module_upload_edit_photo_delete_bton, "method 'onDeleteMediaButtonClicked'");
    deleteBtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        fragment.onDeleteMediaButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // Held in a local before super.unbind runs, and used afterwards to null this class's fields.
    T target = this.target;

    super.unbind();

    target.mPhotoRoot = null;
    target.mPhotoView = null;
    target.mEditView = null;
    target.mCameraBton = null;
    target.mCameraBtonImg = null;

    cameraBtonView.setOnClickListener(null);
    cameraBtonView = null;

    deleteBtonView.setOnClickListener(null);
    deleteBtonView = null;
  }
}
