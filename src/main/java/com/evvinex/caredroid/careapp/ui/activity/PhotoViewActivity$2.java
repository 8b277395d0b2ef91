package com.evvinex.caredroid.careapp.ui.activity;

import android.view.View;

/**
 * Closes the viewer from the toolbar navigation button.
 */
class PhotoViewActivity$2 implements View.OnClickListener {
    private PhotoViewActivity activity;

    PhotoViewActivity$2(PhotoViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
