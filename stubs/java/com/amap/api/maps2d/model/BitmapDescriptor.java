// Stand-in for AMap 2D maps (com.amap.api.maps2d; the served com.amap.api:map2d engine reaches its own servers from
// MapView.onCreate on, which this project may not do): a marker icon, named by its drawable resource.
package com.amap.api.maps2d.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
