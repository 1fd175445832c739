package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;

/**
 * Stand-in for the AMap SDK class Projection: converts between map points and MapView pixels for
 * the camera at the time AMap.getProjection was called. It uses the Web Mercator projection with a
 * world 256 pixels wide at zoom 0, doubling with each zoom level; tilt and bearing are ignored.
 */
public final class Projection {
    static final double TILE_SIZE = 256.0;

    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng point) {
        double scale = Math.pow(2, camera.zoom);
        double x = (lngToX(point.longitude) - lngToX(camera.target.longitude)) * scale + width / 2.0;
        double y = (latToY(point.latitude) - latToY(camera.target.latitude)) * scale + height / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        double scale = Math.pow(2, camera.zoom);
        double x = lngToX(camera.target.longitude) + (point.x - width / 2.0) / scale;
        double y = latToY(camera.target.latitude) + (point.y - height / 2.0) / scale;
        return new LatLng(yToLat(y), xToLng(x));
    }

    public VisibleRegion getVisibleRegion() {
        LatLng northeast = fromScreenLocation(new Point(width, 0));
        LatLng southwest = fromScreenLocation(new Point(0, height));
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    /**
     * Longitude to x at zoom 0, 0 .. TILE_SIZE from west to east.
     */
    static double lngToX(double lng) {
        return (lng + 180.0) / 360.0 * TILE_SIZE;
    }

    /**
     * Latitude to y at zoom 0, 0 .. TILE_SIZE from north to south.
     */
    static double latToY(double lat) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, lat))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * TILE_SIZE;
    }

    static double xToLng(double x) {
        return x / TILE_SIZE * 360.0 - 180.0;
    }

    static double yToLat(double y) {
        double n = Math.PI - 2 * Math.PI * y / TILE_SIZE;
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }
}
