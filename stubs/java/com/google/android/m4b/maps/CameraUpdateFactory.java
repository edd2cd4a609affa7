// Stand-in for Google Maps for Business (com.google.android.m4b.maps, map engine not rebuilt): builds camera moves.
package com.google.android.m4b.maps;

import com.google.android.m4b.maps.model.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
