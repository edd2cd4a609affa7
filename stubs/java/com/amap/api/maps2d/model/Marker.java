// Stand-in for AMap 2D maps (com.amap.api.maps2d; the served com.amap.api:map2d engine reaches its own servers from
// MapView.onCreate on, which this project may not do): a marker placed on an AMap.
package com.amap.api.maps2d.model;

import com.amap.api.maps2d.AMap;

public final class Marker {
    private final AMap map;
    private LatLng position;
    private final String title;
    private final String snippet;

    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        map.invalidate();
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }
}
