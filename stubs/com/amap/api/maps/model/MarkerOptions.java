package com.amap.api.maps.model;

/**
 * Stand-in for the AMap SDK class MarkerOptions: the settings AMap.addMarker builds a Marker from.
 * Anchor, draggable and period are only kept: nothing is drawn or dragged here.
 */
public final class MarkerOptions {
    private LatLng position;
    private BitmapDescriptor icon;
    private String title;
    /**
     * Anchor, draggable and period have no getters in this stub, so nothing can read them back,
     * unlike the AMap SDK's MarkerOptions, which offers getAnchorU, getAnchorV, isDraggable and
     * getPeriod.
     */
    private float anchorU = 0.5f;
    private float anchorV = 1.0f;
    private boolean draggable;
    private int period = 20;
    private boolean visible = true;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions period(int period) {
        this.period = period;
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public boolean isVisible() {
        return visible;
    }
}
