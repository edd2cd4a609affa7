// Stand-in for Google Maps for Business (com.google.android.m4b.maps, map engine not rebuilt): a marker placed on a GoogleMap.
package com.google.android.m4b.maps.model;

import com.google.android.m4b.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    private final String title;
    private final String snippet;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.title = options.title;
        this.snippet = options.snippet;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }
}
