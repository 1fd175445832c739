package com.amap.api.maps;

import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap SDK class AMap, the controller of a MapView. Nothing is drawn (the real map
 * needs native GL). It keeps the markers, circles, polylines, camera position and listeners:
 * - moveCamera/animateCamera set the camera at once and then, posted to the main thread, call
 *   onCameraChange and onCameraChangeFinish;
 * - the first MapView.onResume posts onMapLoaded;
 * - while the my-location layer is enabled, a LocationSource is set and the MapView is resumed, the
 *   source is activated (posted); MapView.onPause, disabling the layer or replacing the source
 *   deactivates it;
 * - a tap on the MapView hides the shown info window and calls onMapClick with the tapped point;
 * - performMarkerClick (a test hook, the real map reacts to taps on marker icons) calls
 *   onMarkerClick and, unless that returns true, shows the marker's info window;
 * - showInfoWindow asks the InfoWindowAdapter for the view (getInfoWindow, else getInfoContents;
 *   without an adapter a text view with title and snippet) and places it in the MapView above the
 *   marker, so its click listeners work.
 */
public class AMap {
    public static final int LOCATION_TYPE_LOCATE = 1;

    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 19f;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView mapView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Circle> circles = new ArrayList<Circle>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    // Where the real map starts: the centre of Beijing.
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f, 0f, 0f);

    private OnCameraChangeListener cameraChangeListener;
    private OnMapClickListener mapClickListener;
    private OnMapLoadedListener mapLoadedListener;
    private OnMapTouchListener mapTouchListener;
    private OnMarkerClickListener markerClickListener;
    private InfoWindowAdapter infoWindowAdapter;

    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private int myLocationType = LOCATION_TYPE_LOCATE;
    private boolean sourceActive;
    private Location myLocation;
    // The source's fixes would move the blue dot; with nothing drawn, the last one is only kept.
    private final LocationSource.OnLocationChangedListener myLocationListener = new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(Location location) {
            myLocation = location;
        }
    };

    private Marker infoWindowMarker;
    private View infoWindowView;

    private boolean resumed;
    private boolean loaded;
    private boolean destroyed;

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /* ---------- listeners ---------- */

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mapLoadedListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        mapTouchListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /* ---------- my location ---------- */

    public void setLocationSource(LocationSource source) {
        if (source != locationSource) {
            deactivateSource();
            locationSource = source;
        }
        scheduleActivation();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (enabled) {
            scheduleActivation();
        } else {
            deactivateSource();
        }
    }

    /**
     * Kept only: with nothing drawn, the type changes nothing.
     */
    public void setMyLocationType(int type) {
        myLocationType = type;
    }

    /**
     * The last location the active LocationSource handed to the map, or null.
     */
    public Location getMyLocation() {
        return myLocation;
    }

    private void scheduleActivation() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && resumed && myLocationEnabled && locationSource != null && !sourceActive) {
                    sourceActive = true;
                    locationSource.activate(myLocationListener);
                }
            }
        });
    }

    private void deactivateSource() {
        if (sourceActive) {
            sourceActive = false;
            locationSource.deactivate();
        }
    }

    /* ---------- overlays ---------- */

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        return circle;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        return polyline;
    }

    /**
     * The visible markers whose position lies in the visible region, in the order they were added.
     */
    public List<Marker> getMapScreenMarkers() {
        LatLngBounds bounds = getProjection().getVisibleRegion().latLngBounds;
        List<Marker> onScreen = new ArrayList<Marker>();
        for (Marker marker : markers) {
            if (marker.isVisible() && bounds.contains(marker.getPosition())) {
                onScreen.add(marker);
            }
        }
        return onScreen;
    }

    /**
     * Stand-in plumbing for Marker.destroy and Polyline.remove.
     */
    public void removeOverlay(Object overlay) {
        if (overlay == infoWindowMarker) {
            hideInfoWindow(infoWindowMarker);
        }
        markers.remove(overlay);
        circles.remove(overlay);
        polylines.remove(overlay);
    }

    /* ---------- camera ---------- */

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, mapView.mapWidth(), mapView.mapHeight());
    }

    public void moveCamera(CameraUpdate update) {
        camera = resolve(update);
        cameraMoved();
    }

    /**
     * The same as moveCamera: there is no animation to watch.
     */
    public void animateCamera(CameraUpdate update) {
        camera = resolve(update);
        cameraMoved();
    }

    private CameraPosition resolve(CameraUpdate update) {
        if (update.position != null) {
            CameraPosition p = update.position;
            return new CameraPosition(p.target, clampZoom(p.zoom), p.tilt, p.bearing);
        }
        LatLngBounds bounds = update.bounds;
        double west = Projection.lngToX(bounds.southwest.longitude);
        double east = Projection.lngToX(bounds.northeast.longitude);
        double north = Projection.latToY(bounds.northeast.latitude);
        double south = Projection.latToY(bounds.southwest.latitude);
        double availableWidth = Math.max(1, mapView.mapWidth() - 2 * update.padding);
        double availableHeight = Math.max(1, mapView.mapHeight() - 2 * update.padding);
        double zoom = Math.min(log2(availableWidth / (east - west)), log2(availableHeight / (south - north)));
        LatLng center = new LatLng(Projection.yToLat((north + south) / 2), Projection.xToLng((west + east) / 2));
        return new CameraPosition(center, clampZoom((float) zoom), 0f, 0f);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private void cameraMoved() {
        mapView.requestLayout();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && cameraChangeListener != null) {
                    CameraPosition position = camera;
                    cameraChangeListener.onCameraChange(position);
                    cameraChangeListener.onCameraChangeFinish(position);
                }
            }
        });
    }

    /* ---------- clicks and info windows ---------- */

    /**
     * Test hook: a tap on the marker. The listener sees it first; unless it returns true the
     * marker's info window is shown.
     */
    public void performMarkerClick(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
            return;
        }
        marker.showInfoWindow();
    }

    /**
     * Stand-in plumbing for Marker.showInfoWindow. Only one info window is shown at a time.
     */
    public void showInfoWindow(Marker marker) {
        if (infoWindowMarker != null) {
            hideInfoWindow(infoWindowMarker);
        }
        View view = null;
        if (infoWindowAdapter != null) {
            view = infoWindowAdapter.getInfoWindow(marker);
            if (view == null) {
                view = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (view == null && marker.getTitle() != null) {
            TextView text = new TextView(mapView.getContext());
            text.setText(marker.getSnippet() != null ? marker.getTitle() + "\n" + marker.getSnippet() : marker.getTitle());
            view = text;
        }
        if (view != null) {
            infoWindowMarker = marker;
            infoWindowView = view;
            mapView.addInfoWindow(view);
        }
    }

    /**
     * Stand-in plumbing for Marker.hideInfoWindow.
     */
    public void hideInfoWindow(Marker marker) {
        if (marker == infoWindowMarker) {
            mapView.removeInfoWindow(infoWindowView);
            infoWindowMarker = null;
            infoWindowView = null;
        }
    }

    /**
     * Stand-in plumbing for Marker.isInfoWindowShown.
     */
    public boolean isInfoWindowShown(Marker marker) {
        return marker == infoWindowMarker;
    }

    /**
     * Where the bottom centre of the shown info window goes, in MapView pixels, or null.
     */
    Point infoWindowAnchor() {
        if (infoWindowMarker == null || infoWindowMarker.getPosition() == null) {
            return null;
        }
        return getProjection().toScreenLocation(infoWindowMarker.getPosition());
    }

    void onTouch(MotionEvent event) {
        if (mapTouchListener != null) {
            mapTouchListener.onTouch(event);
        }
    }

    void onTap(int x, int y) {
        if (infoWindowMarker != null) {
            hideInfoWindow(infoWindowMarker);
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(getProjection().fromScreenLocation(new Point(x, y)));
        }
    }

    /* ---------- MapView lifecycle ---------- */

    void onResume() {
        resumed = true;
        if (!loaded) {
            loaded = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!destroyed && mapLoadedListener != null) {
                        mapLoadedListener.onMapLoaded();
                    }
                }
            });
        }
        scheduleActivation();
    }

    void onPause() {
        resumed = false;
        deactivateSource();
    }

    void onDestroy() {
        deactivateSource();
        if (infoWindowMarker != null) {
            hideInfoWindow(infoWindowMarker);
        }
        markers.clear();
        circles.clear();
        polylines.clear();
        destroyed = true;
    }
}
