/*
 * Plain stand-in for Google Maps' LatLng (com.google.android.gms.maps): the map needs Google
 * Play services, which can't run here. A latitude/longitude pair.
 */
package com.google.android.gms.maps.model;

public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return latitude + ", " + longitude;
    }
}
