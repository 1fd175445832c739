package com.amap.api.services.route;

/**
 * Stand-in for the AMap SDK class BusRouteResult. Only named by OnRouteSearchListener here: this
 * stand-in plans no bus routes.
 */
public class BusRouteResult {
    private BusRouteResult() {
    }
}
