/*
 * Stand-in for Google Maps' CameraUpdate (com.google.android.gms:play-services-maps), which no
 * registry here serves: the marker list has no camera.
 */
package com.google.android.gms.maps;

public class CameraUpdate {
}
