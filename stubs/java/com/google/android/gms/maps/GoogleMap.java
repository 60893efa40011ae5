/*
 * Plain stand-in for Google Maps' GoogleMap (com.google.android.gms.maps): the real map needs
 * Google Play services, which can't run here. It records its markers, camera and map type and
 * shows them as text in the SupportMapFragment's view.
 */
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    private final TextView mView;
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private int mMapType = MAP_TYPE_NORMAL;
    private OnCameraMoveListener mOnCameraMoveListener;

    GoogleMap(TextView view) {
        mView = view;
        showState();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        showState();
        return marker;
    }

    /** Removes every marker. */
    public void clear() {
        mMarkers.clear();
        showState();
    }

    public void moveCamera(CameraUpdate update) {
        mCameraPosition = update.applyTo(mCameraPosition);
        showState();
        if (mOnCameraMoveListener != null)
            mOnCameraMoveListener.onCameraMove();
    }

    /** The plain map has no animation: the camera moves at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public void setMapType(int type) {
        mMapType = type;
        showState();
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        mOnCameraMoveListener = listener;
    }

    /** The plain map is loaded once its view has been laid out. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        mView.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        });
    }

    private void showState() {
        StringBuilder text = new StringBuilder();
        text.append("Map type ").append(mMapType)
                .append("\nCamera: ").append(mCameraPosition.target)
                .append(" zoom ").append(mCameraPosition.zoom);
        for (Marker marker : mMarkers)
            text.append("\nMarker ").append(marker.getTitle()).append(": ").append(marker.getPosition());
        mView.setText(text);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }
}
