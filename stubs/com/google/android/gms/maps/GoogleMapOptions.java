// Stand-in for Google Play Services' GoogleMapOptions (not served by any registry): the options a
// map fragment is made with.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class GoogleMapOptions {
    boolean mMapToolbarEnabled = true;
    boolean mLiteMode;
    boolean mZoomControlsEnabled = true;
    CameraPosition mCamera;

    /** Map toolbar on or off. */
    public GoogleMapOptions mapToolbarEnabled(boolean enabled) {
        mMapToolbarEnabled = enabled;
        return this;
    }

    /** Lite mode on or off. */
    public GoogleMapOptions liteMode(boolean enabled) {
        mLiteMode = enabled;
        return this;
    }

    /** Zoom controls on or off. */
    public GoogleMapOptions zoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
        return this;
    }

    public GoogleMapOptions camera(CameraPosition camera) {
        mCamera = camera;
        return this;
    }
}
