/*
 * Plain stand-in for Google Maps' UiSettings (com.google.android.gms.maps): the map needs Google
 * Play services, which can't run here, and the plain map view has no controls to show.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        // The plain map view has no zoom controls.
    }
}
