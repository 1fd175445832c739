package com.amap.api.services.route;

/**
 * Stand-in for the AMap SDK class Path: a route's length in metres and travel time in seconds.
 */
public class Path {
    private final float distance;
    private final long duration;

    Path(float distance, long duration) {
        this.distance = distance;
        this.duration = duration;
    }

    public float getDistance() {
        return distance;
    }

    public long getDuration() {
        return duration;
    }
}
