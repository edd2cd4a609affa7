// Stand-in for Google Maps for Business (com.google.android.m4b.maps, map engine not rebuilt): told when the map of a fragment is ready.
package com.google.android.m4b.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
