/*
 * Adds a circular clip to the profile's ClipperLayout once, on the first pre-draw pass in which
 * the fragment's views are ready. Each pass before that does nothing and leaves the listener
 * registered.
 */
package com.evvinex.caredroid.careapp.ui.modules.home;

import android.graphics.RectF;
import android.view.ViewTreeObserver;

import com.evvinex.caredroid.careapp.ui.view.ClipperLayout;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

class BaseHomeProfileFragmentAvatarClipPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    private BaseHomeProfileFragment fragment;

    BaseHomeProfileFragmentAvatarClipPreDrawListener(BaseHomeProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreDraw() {
        // If ensureView() fails, the listener stays registered and the same check runs again on
        // the next pre-draw pass.
        if (!fragment.ensureView()) return true;
        // Unregistering before the work makes the clip get added only once.
        fragment.mAvatarClipRegionView.getViewTreeObserver().removeOnPreDrawListener(this);

        if (PlatformUtils.hasKitkat()) {
            // The clip takes the region view's bounds, copied into a new RectF.
            final ClipperLayout.CircleClip circle = new ClipperLayout.CircleClip(ViewUtils.copyBoundsF(fragment.mAvatarClipRegionView, new RectF()));
            fragment.mClipperLayout.addClipRegion(circle);
            fragment.mClipperLayout.invalidate();
        }

        // Returning true lets the current draw pass go ahead.
        return true;
    }
}
