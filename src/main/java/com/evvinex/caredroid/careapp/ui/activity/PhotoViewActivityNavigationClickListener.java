/*
 * Closes the photo screen when its toolbar navigation icon is clicked.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import android.view.View;

class PhotoViewActivityNavigationClickListener implements View.OnClickListener {
    private PhotoViewActivity activity;

    PhotoViewActivityNavigationClickListener(PhotoViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
