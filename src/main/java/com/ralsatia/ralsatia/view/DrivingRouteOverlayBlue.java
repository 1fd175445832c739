/*
 * Draws a driving route from an AMap DrivePath as a blue line through the AMap DrivingRouteOverlay
 * base class, and overrides only the start and end markers and the line colour.
 */
package com.ralsatia.ralsatia.view;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.overlay.DrivingRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.ralsatia.ralsatia.R;

public class DrivingRouteOverlayBlue extends DrivingRouteOverlay {
    public DrivingRouteOverlayBlue(Context context, AMap amap, DrivePath drivePath, LatLonPoint latLonPoint, LatLonPoint latLonPoint2) {
        super(context, amap, drivePath, latLonPoint, latLonPoint2);
    }

    @Override
    protected void addStartAndEndMarker() {
        // The start marker uses the ic_mypos drawable and the end marker uses the drawable named
        // transparent. Both are stored in the inherited startMarker and endMarker fields.
        this.startMarker = this.mAMap.addMarker((new MarkerOptions()).position(this.startPoint)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mypos)).title("起点"));
        this.endMarker = this.mAMap.addMarker((new MarkerOptions()).position(this.endPoint)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.transparent)).title("终点"));
    }

    @Override
    protected int getDriveColor() {
        // Opaque blue in #RRGGBB form, the same value that both walking overlays in this package
        // return.
        return Color.parseColor("#0096ff");
    }
}
