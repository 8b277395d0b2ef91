// Stand-in for the Microblink scanning SDK (not served by any registry): a view that shows the camera. The camera is a device that is not here: this view shows
// no preview; it keeps its lifecycle state and the child views put over it.
package com.microblink.view;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.FrameLayout;

public abstract class BaseCameraView extends FrameLayout {
    public enum CameraViewState {
        DESTROYED, CREATED, RESUMED
    }

    protected CameraViewState mState = CameraViewState.DESTROYED;
    protected CameraEventsListener mCameraEventsListener;
    private OnSizeChangedListener mOnSizeChangedListener;
    private OnActivityFlipListener mOnActivityFlipListener;
    private OrientationAllowedListener mOrientationAllowedListener;

    protected BaseCameraView(Context context) {
        super(context);
    }

    public CameraViewState getCameraViewState() {
        return mState;
    }

    public void setCameraEventsListener(CameraEventsListener listener) {
        mCameraEventsListener = listener;
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        mOnSizeChangedListener = listener;
    }

    public void setOnActivityFlipListener(OnActivityFlipListener listener) {
        mOnActivityFlipListener = listener;
    }

    public void setOrientationAllowedListener(OrientationAllowedListener listener) {
        mOrientationAllowedListener = listener;
    }

    /** The ActivityInfo screen orientation of the host: 1 portrait, 0 landscape. */
    public int getHostScreenOrientation() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 0;
    }

    /** Adds a view over the camera. */
    public void addChildView(View view, boolean rotatable) {
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void changeConfiguration(Configuration configuration) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mOnSizeChangedListener != null) {
            mOnSizeChangedListener.onSizeChanged(w, h);
        }
    }
}
