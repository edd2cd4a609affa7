// Stand-in for Google Maps for Business (com.google.android.m4b.maps, map engine not rebuilt): a camera move, a target and a zoom level.
package com.google.android.m4b.maps;

import com.google.android.m4b.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
