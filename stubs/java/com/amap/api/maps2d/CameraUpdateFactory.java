// Stand-in for AMap 2D maps (com.amap.api.maps2d; the served com.amap.api:map2d engine reaches its own servers from
// MapView.onCreate on, which this project may not do): builds camera moves.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.CameraPosition;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position);
    }
}
