// Stand-in for AMap 2D maps (com.amap.api.maps2d; the served com.amap.api:map2d engine reaches its own servers from
// MapView.onCreate on, which this project may not do): converts between points on the map and
// pixels of the map view, in the Web Mercator projection (256-pixel world at zoom 0) around the camera target.
package com.amap.api.maps2d;

import android.graphics.Point;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;

public final class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    private double worldSize() {
        return 256.0 * Math.pow(2.0, camera.zoom);
    }

    private static double worldX(double longitude, double size) {
        return (longitude + 180.0) / 360.0 * size;
    }

    private static double worldY(double latitude, double size) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
    }

    public Point toScreenLocation(LatLng latLng) {
        double size = worldSize();
        double x = worldX(latLng.longitude, size) - worldX(camera.target.longitude, size) + width / 2.0;
        double y = worldY(latLng.latitude, size) - worldY(camera.target.latitude, size) + height / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        double size = worldSize();
        double x = point.x - width / 2.0 + worldX(camera.target.longitude, size);
        double y = point.y - height / 2.0 + worldY(camera.target.latitude, size);
        double longitude = x / size * 360.0 - 180.0;
        double n = Math.PI - 2.0 * Math.PI * y / size;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(latitude, longitude);
    }
}
