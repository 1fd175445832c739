package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

/**
 * Stand-in for the AMap SDK class RouteResult: the start and target of a planned route.
 */
public class RouteResult {
    private final LatLonPoint startPos;
    private final LatLonPoint targetPos;

    RouteResult(LatLonPoint startPos, LatLonPoint targetPos) {
        this.startPos = startPos;
        this.targetPos = targetPos;
    }

    public LatLonPoint getStartPos() {
        return startPos;
    }

    public LatLonPoint getTargetPos() {
        return targetPos;
    }
}
