package com.amap.api.maps.model;

/**
 * Stand-in for the AMap SDK class Circle: a circle kept by the AMap (nothing is drawn).
 */
public final class Circle {
    private LatLng center;
    /**
     * The radius is fixed once built in this stub, whereas the SDK's Circle can change it through
     * setRadius.
     */
    private final double radius;
    private final float strokeWidth;
    private final int strokeColor;
    private final int fillColor;

    /**
     * Called by AMap.addCircle.
     */
    public Circle(CircleOptions options) {
        this.center = options.getCenter();
        this.radius = options.getRadius();
        this.strokeWidth = options.getStrokeWidth();
        this.strokeColor = options.getStrokeColor();
        this.fillColor = options.getFillColor();
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public double getRadius() {
        return radius;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }
}
