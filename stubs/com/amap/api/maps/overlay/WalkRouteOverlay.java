package com.amap.api.maps.overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;

/**
 * Stand-in for the AMap SDK class WalkRouteOverlay: puts a WalkPath on the map (see RouteOverlay),
 * its lines in getWalkColor().
 */
public class WalkRouteOverlay extends RouteOverlay {
    private final WalkPath walkPath;

    public WalkRouteOverlay(Context context, AMap amap, WalkPath path, LatLonPoint start, LatLonPoint end) {
        super(context);
        mAMap = amap;
        walkPath = path;
        startPoint = toLatLng(start);
        endPoint = toLatLng(end);
    }

    public void addToMap() {
        addStartAndEndMarker();
        for (WalkStep step : walkPath.getSteps()) {
            addStep(step.getPolyline(), getWalkColor());
        }
    }

    protected int getWalkColor() {
        return Color.parseColor("#6db74d");
    }
}
