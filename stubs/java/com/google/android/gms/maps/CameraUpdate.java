/*
 * Plain stand-in for Google Maps' CameraUpdate (com.google.android.gms.maps): the map needs
 * Google Play services, which can't run here. A camera move: a whole new position, or a new
 * target with the zoom given or kept.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    private final CameraPosition mPosition;
    private final LatLng mTarget;
    private final Float mZoom;

    CameraUpdate(CameraPosition position, LatLng target, Float zoom) {
        mPosition = position;
        mTarget = target;
        mZoom = zoom;
    }

    CameraPosition applyTo(CameraPosition current) {
        if (mPosition != null)
            return mPosition;
        return new CameraPosition(mTarget, mZoom != null ? mZoom : current.zoom, current.tilt, current.bearing);
    }
}
