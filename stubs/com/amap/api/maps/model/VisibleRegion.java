package com.amap.api.maps.model;

/**
 * Stand-in for the AMap SDK class VisibleRegion: the part of the map the MapView shows, as the
 * bounds around it (the map is never rotated or tilted here).
 */
public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
