/*
 * Plain stand-in for Google Maps' OnMapReadyCallback (com.google.android.gms.maps): the map
 * needs Google Play services, which can't run here.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
