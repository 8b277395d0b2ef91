// Stand-in for Google Play Services' GoogleMap (not served by any registry). The map renderer is
// not here: the map keeps the markers and the camera it is given and draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final List<Marker> mMarkers = new ArrayList<>();
    private int mNextMarkerId;
    private CameraPosition mCamera;
    private OnMarkerClickListener mOnMarkerClickListener;

    GoogleMap(CameraPosition camera) {
        mCamera = camera;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + mNextMarkerId++, options);
        mMarkers.add(marker);
        return marker;
    }

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(mMarkers);
    }

    /** Removes every marker. */
    public void clear() {
        mMarkers.clear();
    }

    /** Moves the camera. */
    public void moveCamera(CameraUpdate update) {
        // A bounds update only recentres and keeps the old zoom (0 with no camera yet); Play
        // Services also zooms to fit the bounds.
        if (update.mBounds != null) {
            LatLng center = update.mBounds.getCenter();
            mCamera = new CameraPosition(center, mCamera != null ? mCamera.zoom : 0);
        } else {
            mCamera = new CameraPosition(update.mTarget, update.mZoom);
        }
    }

    /** Animates the camera (moves it at once). */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    /** Clicks a marker as the user would. */
    public boolean clickMarker(Marker marker) {
        return mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(marker);
    }

    /** Nothing is to load: the callback runs at once. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        if (callback != null) {
            callback.onMapLoaded();
        }
    }
}
