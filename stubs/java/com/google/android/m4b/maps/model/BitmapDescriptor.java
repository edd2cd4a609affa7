// Stand-in for Google Maps for Business (com.google.android.m4b.maps, map engine not rebuilt): a marker icon, named by its drawable resource.
package com.google.android.m4b.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
