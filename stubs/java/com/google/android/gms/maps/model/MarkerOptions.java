/*
 * Stand-in for Google Maps' MarkerOptions (com.google.android.gms:play-services-maps), which no
 * registry here serves: the marker list shows a marker by its title alone.
 */
package com.google.android.gms.maps.model;

public class MarkerOptions {

    private String title;

    /**
     * Position ignored here.
     */
    public MarkerOptions position(LatLng latLng) {
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public String getTitle() {
        return title;
    }
}
