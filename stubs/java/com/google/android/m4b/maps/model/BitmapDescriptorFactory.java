// Stand-in for Google Maps for Business (com.google.android.m4b.maps, map engine not rebuilt): builds marker icons.
package com.google.android.m4b.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
