/*
 * Plain stand-in for Google Maps' Marker (com.google.android.gms.maps): the map needs Google
 * Play services, which can't run here. A marker that GoogleMap.addMarker put on the map.
 */
package com.google.android.gms.maps.model;

public class Marker {

    private final LatLng mPosition;
    private final String mTitle;

    public Marker(MarkerOptions options) {
        mPosition = options.getPosition();
        mTitle = options.getTitle();
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }
}
