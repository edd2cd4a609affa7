// Stand-in for AMap 2D maps (com.amap.api.maps2d; the served com.amap.api:map2d engine reaches its own servers from
// MapView.onCreate on, which this project may not do): a map with no tiles. It keeps its markers
// and camera; a marker's info window (from the adapter, else a plain title/snippet view) is shown over the map
// view, and a tap on it goes to the info window click listener. The map counts as loaded once its view is resumed.
package com.amap.api.maps2d;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final FrameLayout mapView;
    private final List<Marker> markers = new ArrayList<Marker>();
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMapLoadedListener mapLoadedListener;
    private InfoWindowAdapter infoWindowAdapter;
    private View infoWindow;
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
    private boolean loaded;

    AMap(FrameLayout mapView) {
        this.mapView = mapView;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public final void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mapLoadedListener = listener;
    }

    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public final Projection getProjection() {
        return new Projection(camera, mapView.getWidth(), mapView.getHeight());
    }

    public final void animateCamera(CameraUpdate update) {
        camera = update.position;
        invalidate();
    }

    public void invalidate() {
        mapView.invalidate();
    }

    /** Called by the map view when it is resumed: the first time, the map has loaded. */
    void onViewResumed() {
        if (!loaded) {
            loaded = true;
            if (mapLoadedListener != null) mapLoadedListener.onMapLoaded();
        }
    }

    /** Called by Marker.showInfoWindow. */
    public void showInfoWindow(final Marker marker) {
        if (!markers.contains(marker)) return;
        if (infoWindow != null) {
            mapView.removeView(infoWindow);
            infoWindow = null;
        }
        View window = infoWindowAdapter != null ? infoWindowAdapter.getInfoWindow(marker) : null;
        if (window == null) {
            View contents = infoWindowAdapter != null ? infoWindowAdapter.getInfoContents(marker) : null;
            if (contents == null) {
                TextView text = new TextView(mapView.getContext());
                String snippet = marker.getSnippet();
                text.setText(snippet == null || snippet.length() == 0 ? marker.getTitle()
                        : marker.getTitle() + "\n" + snippet);
                contents = text;
            }
            window = contents;
        }
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        infoWindow = window;
        mapView.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
