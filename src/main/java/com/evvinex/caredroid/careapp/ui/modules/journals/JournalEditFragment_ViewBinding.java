/*
 * Binds JournalEditFragment's view fields and click handlers to the inflated layout after the base
 * binding runs. Each lookup goes through ButterKnife's required-view helpers, which throw with the
 * given description when an id is missing. Debounced listeners forward clicks on the play, camera
 * and delete buttons to the fragment's package-private handlers. unbind reverses this: it calls
 * the base unbind, nulls the fragment's bound fields and detaches the listeners it attached.
 */
package com.evvinex.caredroid.careapp.ui.modules.journals;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseEditFragment_ViewBinding;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;

public class JournalEditFragment_ViewBinding<T extends JournalEditFragment> extends BaseEditFragment_ViewBinding<T> {
  /**
   * Kept so unbind can remove the listeners; the delete button has no field on the fragment, so
   * this is its only reference.
   */
  private View cameraButtonView;
  private View deleteButtonView;

  @UiThread
  public JournalEditFragment_ViewBinding(final T fragment, View view) {
    super(fragment, view);

    fragment.mAvatarView = Utils.findRequiredViewAsType(view, R.id.module_journal_edit_avatar, "field 'mAvatarView'", AvatarCircleView.class);
    fragment.mPhotoRoot = Utils.findRequiredView(view, R.id.module_journal_edit_photo_root, "field 'mPhotoRoot'");
    fragment.mPhotoView = Utils.findRequiredViewAsType(view, R.id.module_journal_edit_photo, "field 'mPhotoView'", ImageView.class);
    fragment.mNameView = Utils.findRequiredViewAsType(view, R.id.module_journal_edit_name, "field 'mNameView'", TextView.class);
    fragment.mEditView = Utils.findRequiredViewAsType(view, R.id.module_journal_edit, "field 'mEditView'", ClearEditText.class);
    // The description string only serves as the error text when the view is missing.
    fragment.mVideoPlayBton = Utils.findRequiredViewAsType(view, R.id.module_journal_edit_play_bton, "field 'mVideoPlayBton' and method 'onVideoPlayButtonClicked'", ImageButton.class);
    fragment.mVideoPlayBton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        fragment.onVideoPlayButtonClicked();
      }
    });
    fragment.mCamImg = Utils.findRequiredViewAsType(view, R.id.module_cancel_save_control_cam_bton_img, "field 'mCamImg'", ImageView.class);
    View camView = Utils.findRequiredView(view, R.id.module_cancel_save_control_cam_bton, "field 'mCamBton' and method 'onCameraButtonClicked'");
    fragment.mCamBton = camView;
    cameraButtonView = camView;
    camView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        fragment.onCameraButtonClicked();
      }
    });
    // Reuses the view parameter; from here on it refers to the delete button, not the layout root.
    view = Utils.findRequiredView(view, R.id.module_journal_edit_photo_delete_bton, "method 'onDeleteButtonClicked'");
    deleteButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        fragment.onDeleteButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // Copied to a local before super.unbind() runs, so the clearing below uses this copy rather
    // than the inherited target field.
    T target = this.target;

    super.unbind();

    target.mAvatarView = null;
    target.mPhotoRoot = null;
    target.mPhotoView = null;
    target.mNameView = null;
    target.mEditView = null;
    // The listener is detached before the field is nulled, because once it is null the button can
    // no longer be reached through the fragment.
    target.mVideoPlayBton.setOnClickListener(null);
    target.mVideoPlayBton = null;
    target.mCamImg = null;
    target.mCamBton = null;

    // Detaches the camera and delete listeners through the stored views, since the delete button
    // is not reachable from the fragment.
    cameraButtonView.setOnClickListener(null);
    cameraButtonView = null;
    deleteButtonView.setOnClickListener(null);
    deleteButtonView = null;
  }
}
