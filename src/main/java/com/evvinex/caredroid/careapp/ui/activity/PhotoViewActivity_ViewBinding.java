/*
 * Looks up the four views that PhotoViewActivity uses, on top of the base activity bindings, and
 * nulls them again on unbind. Each lookup is required, so a layout that lacks one of these ids
 * makes ButterKnife throw while binding.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.LockableDrawerLayout;

public class PhotoViewActivity_ViewBinding<T extends PhotoViewActivity> extends BaseActivity_ViewBinding<T> {
    @UiThread
    public PhotoViewActivity_ViewBinding(T target, View source) {
        super(target, source);

        target.mDrawerRoot = Utils.findRequiredViewAsType(source, R.id.activity_photo_drawer_layout, "field 'mDrawerRoot'",
                LockableDrawerLayout.class);
        target.mPhotoView = Utils.findRequiredViewAsType(source, R.id.activity_photo_view, "field 'mPhotoView'",
                ImageView.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.activity_photo_toolbar, "field 'mToolbar'", Toolbar.class);
        target.mShareButtonView = Utils.findRequiredViewAsType(source, R.id.activity_share_button, "field 'mShareButtonView'",
                ImageView.class);
    }

    @Override
    public void unbind() {
        // Captured before super.unbind() so the four view fields can still be cleared on the same
        // target afterwards.
        T target = this.target;

        super.unbind();

        target.mDrawerRoot = null;
        target.mPhotoView = null;
        target.mToolbar = null;
        target.mShareButtonView = null;
    }
}
