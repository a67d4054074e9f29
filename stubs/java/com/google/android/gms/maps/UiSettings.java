/*
 * Stand-in for Google Maps' UiSettings (com.google.android.gms:play-services-maps), which no registry
 * here serves: the marker list has no location button to show.
 */
package com.google.android.gms.maps;

public class UiSettings {

    /**
     * Does nothing here.
     */
    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
