/*
 * Both calculate methods build the whole straight-line result on the calling thread and only post
 * the listener call to the main looper, reading the listener at call time. The query's mode is not
 * read. There is no bus planning here, so onBusRouteSearched is never called by this stub.
 */
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the AMap SDK class RouteSearch. The real SDK plans along the road network on AMap's
 * servers; this one plans the straight line: one path of one step from the start to the target,
 * its length from AMapUtils.calculateLineDistance and its time from a speed of 5 km/h walking or
 * 30 km/h driving (via points, avoid areas and roads are not applied). The result reaches the
 * listener on the main thread with code 0, the success code of this SDK generation.
 */
public class RouteSearch {
    public static final int WalkDefault = 0;
    public static final int DrivingDefault = 0;

    private static final int CODE_SUCCESS = 0;
    private static final double WALK_SPEED_M_PER_S = 5000.0 / 3600.0;
    private static final double DRIVE_SPEED_M_PER_S = 30000.0 / 3600.0;

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int rCode);

        void onDriveRouteSearched(DriveRouteResult result, int rCode);

        void onWalkRouteSearched(WalkRouteResult result, int rCode);
    }

    /**
     * The start and target of a route.
     */
    public static class FromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }

        public LatLonPoint getFrom() {
            return from;
        }

        public LatLonPoint getTo() {
            return to;
        }
    }

    public static class WalkRouteQuery {
        private final FromAndTo fromAndTo;
        private final int mode;

        public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
            this.fromAndTo = fromAndTo;
            this.mode = mode;
        }

        public FromAndTo getFromAndTo() {
            return fromAndTo;
        }

        public int getMode() {
            return mode;
        }
    }

    public static class DriveRouteQuery {
        private final FromAndTo fromAndTo;
        private final int mode;
        private final List<LatLonPoint> passedByPoints;
        private final List<List<LatLonPoint>> avoidPolygons;
        private final String avoidRoad;

        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                               List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
            this.mode = mode;
            this.passedByPoints = passedByPoints;
            this.avoidPolygons = avoidPolygons;
            this.avoidRoad = avoidRoad;
        }

        public FromAndTo getFromAndTo() {
            return fromAndTo;
        }

        public int getMode() {
            return mode;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateWalkRouteAsyn(WalkRouteQuery query) {
        final LatLonPoint from = query.getFromAndTo().getFrom();
        final LatLonPoint to = query.getFromAndTo().getTo();
        // With points 1000 m apart the walking time is round(1000 / 1.389) = 720 s, where the SDK
        // instead times a route along roads.
        float distance = distance(from, to);
        WalkStep step = new WalkStep(new ArrayList<LatLonPoint>(Arrays.asList(from, to)));
        WalkPath path = new WalkPath(distance, Math.round(distance / WALK_SPEED_M_PER_S),
                new ArrayList<WalkStep>(Arrays.asList(step)));
        final WalkRouteResult result = new WalkRouteResult(from, to, new ArrayList<WalkPath>(Arrays.asList(path)));
        final OnRouteSearchListener target = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onWalkRouteSearched(result, CODE_SUCCESS);
                }
            }
        });
    }

    public void calculateDriveRouteAsyn(DriveRouteQuery query) {
        final LatLonPoint from = query.getFromAndTo().getFrom();
        final LatLonPoint to = query.getFromAndTo().getTo();
        float distance = distance(from, to);
        DriveStep step = new DriveStep(new ArrayList<LatLonPoint>(Arrays.asList(from, to)));
        // The same 1000 m gives round(1000 / 8.333) = 120 s of driving here.
        DrivePath path = new DrivePath(distance, Math.round(distance / DRIVE_SPEED_M_PER_S),
                new ArrayList<DriveStep>(Arrays.asList(step)));
        final DriveRouteResult result = new DriveRouteResult(from, to, new ArrayList<DrivePath>(Arrays.asList(path)));
        final OnRouteSearchListener target = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onDriveRouteSearched(result, CODE_SUCCESS);
                }
            }
        });
    }

    private static float distance(LatLonPoint from, LatLonPoint to) {
        return AMapUtils.calculateLineDistance(new LatLng(from.getLatitude(), from.getLongitude()),
                new LatLng(to.getLatitude(), to.getLongitude()));
    }
}
