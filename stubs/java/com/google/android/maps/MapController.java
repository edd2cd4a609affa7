// Stand-in for the old Google Maps add-on (com.google.android.maps, no longer served): moves and zooms its MapView.
package com.google.android.maps;

public class MapController {
	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		mMapView.setMapCenter(point);
	}

	public int setZoom(int zoomLevel) {
		return mMapView.setZoomLevel(zoomLevel);
	}
}
