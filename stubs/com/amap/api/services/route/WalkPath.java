package com.amap.api.services.route;

import java.util.List;

/**
 * Stand-in for the AMap SDK class WalkPath: a walking route, as its steps.
 */
public class WalkPath extends Path {
    private final List<WalkStep> steps;

    WalkPath(float distance, long duration, List<WalkStep> steps) {
        super(distance, duration);
        this.steps = steps;
    }

    public List<WalkStep> getSteps() {
        return steps;
    }
}
