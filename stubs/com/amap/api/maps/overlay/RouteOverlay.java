package com.amap.api.maps.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap SDK class RouteOverlay, the base of the walk and drive route overlays: the
 * start and end markers, one node marker at the start of each step and one polyline per step, all
 * put on the AMap by addToMap and taken off by removeFromMap. The SDK's icons are not available,
 * so the default start, end and node markers have no icon.
 */
public class RouteOverlay {
    protected AMap mAMap;
    protected Context mContext;
    protected LatLng startPoint;
    protected LatLng endPoint;
    protected Marker startMarker;
    protected Marker endMarker;
    protected List<Marker> stationMarkers = new ArrayList<Marker>();
    protected List<Polyline> allPolyLines = new ArrayList<Polyline>();
    protected boolean nodeIconVisible = true;

    public RouteOverlay(Context context) {
        mContext = context;
    }

    protected void addStartAndEndMarker() {
        startMarker = mAMap.addMarker(new MarkerOptions().position(startPoint));
        endMarker = mAMap.addMarker(new MarkerOptions().position(endPoint));
    }

    /**
     * Adds a node marker at the first point and a polyline through all points of one step.
     */
    protected void addStep(List<LatLonPoint> polyline, int color) {
        List<LatLng> points = new ArrayList<LatLng>();
        for (LatLonPoint point : polyline) {
            points.add(toLatLng(point));
        }
        if (!points.isEmpty()) {
            stationMarkers.add(mAMap.addMarker(new MarkerOptions().position(points.get(0)).visible(nodeIconVisible)));
        }
        allPolyLines.add(mAMap.addPolyline(new PolylineOptions().addAll(points).color(color).width(getRouteWidth())));
    }

    protected float getRouteWidth() {
        return 18f;
    }

    public void setNodeIconVisibility(boolean visible) {
        nodeIconVisible = visible;
        for (Marker marker : stationMarkers) {
            marker.setVisible(visible);
        }
    }

    public void removeFromMap() {
        if (startMarker != null) {
            startMarker.destroy();
        }
        if (endMarker != null) {
            endMarker.destroy();
        }
        for (Marker marker : stationMarkers) {
            marker.destroy();
        }
        for (Polyline polyline : allPolyLines) {
            polyline.remove();
        }
        stationMarkers.clear();
        allPolyLines.clear();
    }

    /**
     * Moves the camera to show the whole route.
     */
    public void zoomToSpan() {
        if (startPoint == null || endPoint == null) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder().include(startPoint).include(endPoint);
        for (Polyline polyline : allPolyLines) {
            for (LatLng point : polyline.getPoints()) {
                builder.include(point);
            }
        }
        mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
    }

    protected static LatLng toLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }
}
