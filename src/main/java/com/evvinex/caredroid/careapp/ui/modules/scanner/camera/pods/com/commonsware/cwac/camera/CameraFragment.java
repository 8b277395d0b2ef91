package com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera;

import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;

/**
 * A fragment around a {@link CameraView}: the view gets the host of the activity (a
 * {@link CameraHostProvider}) and follows the fragment's resume and pause.
 */
public class CameraFragment extends BaseFragment {
    private CameraView mCameraView;

    public void setCameraView(CameraView cameraView) {
        mCameraView = cameraView;
        // The host is set only when the activity provides one. Without a host, CameraView.onResume
        // opens nothing.
        if (cameraView != null && getActivity() instanceof CameraHostProvider) {
            cameraView.setHost(((CameraHostProvider) getActivity()).getCameraHost());
        }
    }

    public CameraView getCameraView() {
        return mCameraView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mCameraView != null) {
            mCameraView.onResume();
        }
    }

    @Override
    public void onPause() {
        // The camera is released before the fragment finishes pausing.
        if (mCameraView != null) {
            mCameraView.onPause();
        }
        super.onPause();
    }
}
