// Stand-in for AMap 2D maps (com.amap.api.maps2d; the served com.amap.api:map2d engine reaches its own servers from
// MapView.onCreate on, which this project may not do): a camera move to a position.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
