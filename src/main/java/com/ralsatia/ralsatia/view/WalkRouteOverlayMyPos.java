/*
 * Draws a walking route from an AMap WalkPath in blue through the AMap WalkRouteOverlay base
 * class. It matches WalkRouteOverlayBlue except that the start marker uses the ic_mypos drawable,
 * as the driving overlay does.
 */
package com.ralsatia.ralsatia.view;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.overlay.WalkRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.ralsatia.ralsatia.R;

public class WalkRouteOverlayMyPos extends WalkRouteOverlay {
    public WalkRouteOverlayMyPos(Context context, AMap amap, WalkPath walkPath, LatLonPoint latLonPoint, LatLonPoint latLonPoint2) {
        super(context, amap, walkPath, latLonPoint, latLonPoint2);
    }

    @Override
    protected void addStartAndEndMarker() {
        // The markers are stored in the inherited startMarker and endMarker fields. The end marker
        // uses the drawable named transparent.
        this.startMarker = this.mAMap.addMarker((new MarkerOptions()).position(this.startPoint)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mypos)).title("起点"));
        this.endMarker = this.mAMap.addMarker((new MarkerOptions()).position(this.endPoint)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.transparent)).title("终点"));
    }

    @Override
    protected int getWalkColor() {
        // The same #0096ff blue as the other route overlays in this package.
        return Color.parseColor("#0096ff");
    }
}
