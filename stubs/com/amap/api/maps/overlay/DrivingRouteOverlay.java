package com.amap.api.maps.overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;

/**
 * Stand-in for the AMap SDK class DrivingRouteOverlay: puts a DrivePath on the map (see
 * RouteOverlay), its lines in getDriveColor().
 */
public class DrivingRouteOverlay extends RouteOverlay {
    private final DrivePath drivePath;

    public DrivingRouteOverlay(Context context, AMap amap, DrivePath path, LatLonPoint start, LatLonPoint end) {
        super(context);
        mAMap = amap;
        drivePath = path;
        startPoint = toLatLng(start);
        endPoint = toLatLng(end);
    }

    public void addToMap() {
        addStartAndEndMarker();
        for (DriveStep step : drivePath.getSteps()) {
            addStep(step.getPolyline(), getDriveColor());
        }
    }

    protected int getDriveColor() {
        return Color.parseColor("#537edc");
    }
}
