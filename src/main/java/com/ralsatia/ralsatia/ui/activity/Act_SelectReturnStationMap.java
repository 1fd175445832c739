/*
 * Shows a map where the user picks the station at which to return a rental car, and either passes
 * that choice to the car confirmation screen or asks the server to change the return station of an
 * existing order. onCreate sets up the map through onRetry, which animates to the station location
 * from the intent. Each camera settle and the map's first load fetch stations inside the visible
 * bounds, and the first successful fetch pre-selects the station whose id came in the intent. The
 * selection lives in selectedMarker, which the sure button, the info window and the submit path
 * all read. skipNextLoad stops the refetch after a tap moves the camera, and the LocationSource
 * activate/deactivate pair creates and tears down the location client.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.VisibleRegion;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.StationEntity;
import com.ralsatia.ralsatia.bean.StationsListEntity;
import com.ralsatia.ralsatia.navigation.Navigator;
import com.ralsatia.ralsatia.network.ApiCallback;
import com.ralsatia.ralsatia.network.BaseEntity;
import com.ralsatia.ralsatia.network.NetworkClient;
import com.ralsatia.ralsatia.ui.BaseActivity;
import com.ralsatia.ralsatia.util.CacheManager;
import com.ralsatia.ralsatia.util.DialogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class Act_SelectReturnStationMap extends BaseActivity implements View.OnClickListener, AMapLocationListener,
        AMap.InfoWindowAdapter, AMap.OnCameraChangeListener, AMap.OnMapClickListener,
        AMap.OnMapLoadedListener, AMap.OnMarkerClickListener, LocationSource {

    /**
     * Intent extra keys. EXTRA_STATION_ID arrives as the pick-up station id and is also written
     * back with the chosen station id after a successful change.
     */
    public static final String EXTRA_STATION_LOCATION = "stationLocation";
    public static final String EXTRA_STATION_ID = "stationId";
    public static final String EXTRA_RENTAL_CAR_ID = "rentalCarID";
    public static final String EXTRA_ORDER_ID = "orderId";
    private TextView titleView;
    private TextView sureView;
    private ImageView backView;
    private ImageView locateView;
    private EditText searchEdit;
    private MapView mapView;
    private AMap aMap;
    private LocationSource.OnLocationChangedListener locationChangedListener;
    private Marker myLocationMarker;
    /**
     * The highlighted station marker, or null when none is selected. submitReturnStation reads its
     * object, so the sure button is made visible only by selectMarker and hidden again by
     * deselectStation.
     */
    private Marker selectedMarker;
    /**
     * Pin for a place chosen on the search screen. Selecting a station by tap removes it, and
     * placing it deselects the station.
     */
    private Marker pickPointMarker;
    /**
     * Station list from the latest response, as returned by updateStationMarkers, which also
     * receives the previous list. findPickUpStation searches it.
     */
    private ArrayList<StationEntity> stations;
    public AMapLocationClient locationClient = null;
    public AMapLocationClientOption locationOption = null;
    private String pickUpStationId;
    private String rentalCarId;
    private String orderId;
    /**
     * Set when a marker tap animates the camera, so the onCameraChangeFinish that follows does not
     * refetch. That callback clears the flag whether or not it skipped.
     */
    private boolean skipNextLoad = false;
    /**
     * Becomes true after the first successful station load, so the pick-up station is
     * auto-selected at most once.
     */
    private boolean stationsLoaded = false;

    /**
     * Zoom used when the screen first centres on the station passed in.
     */
    private float defaultZoom = 11.08f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_select_returnstation_map);
        mapView = (MapView) findViewById(R.id.mapview);
        // The map view gets its onCreate with the saved state before onRetry calls getMap, since
        // the map needs its lifecycle calls first.
        mapView.onCreate(savedInstanceState);
        initViews();
        onRetry();
    }

    private void onRetry() {
        // Location options are rebuilt on each call; startLocation passes whatever locationOption
        // holds at that moment. They are built first, since enabling the location layer below
        // starts locating.
        initLocationOption();

        // The aMap guard applies gestures and listeners once, so a later call does not register
        // them again.
        if (aMap == null) {
            aMap = mapView.getMap();
            UiSettings uiSettings = aMap.getUiSettings();
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setTiltGesturesEnabled(false);
            uiSettings.setMyLocationButtonEnabled(false);
            uiSettings.setRotateGesturesEnabled(false);
            aMap.setOnCameraChangeListener(this);
            aMap.setOnMapLoadedListener(this);
            aMap.setOnMarkerClickListener(this);
            aMap.setInfoWindowAdapter(this);
            aMap.setLocationSource(this);
            aMap.setOnMapClickListener(this);
            aMap.setMyLocationEnabled(true);
            aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        }

        Intent i = getIntent();
        // The location, pick-up id and car id come from the launching intent. The animation to loc
        // ends in onCameraChangeFinish, which starts the first station fetch for that area.
        LatLng loc = i.getParcelableExtra(EXTRA_STATION_LOCATION);
        pickUpStationId = i.getStringExtra(EXTRA_STATION_ID);
        rentalCarId = i.getStringExtra(EXTRA_RENTAL_CAR_ID);
        moveCameraTo(loc, defaultZoom);

    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.top_title_title);
        backView = (ImageView) findViewById(R.id.top_title_back);
        titleView.setText(getString(R.string.title_select_returnstation));
        backView.setOnClickListener(this);
        searchEdit = (EditText) findViewById(R.id.et_search);
        locateView = (ImageView) findViewById(R.id.iv_locate);
        sureView = (TextView) findViewById(R.id.tv_sure);
        searchEdit.setOnClickListener(this);
        locateView.setOnClickListener(this);
        sureView.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshes the cached user each time the screen starts. Both callbacks are empty, so the
        // result does not change this screen.
        CacheManager.getInstance().refreshUserInfo(this, new CacheManager.Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure() {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Every pause stops and destroys the location client and drops the map's listener through
        // deactivate.
        deactivate();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_title_back:
                finish();
                break;
            case R.id.et_search:
                Intent i = new Intent(this, Act_Search.class);
                // The search screen uses request code 0. onActivityResult acts only on that code
                // together with result 101.
                i.putExtra("isOriginPlace", false);
                startActivityForResult(i, 0);
                break;
            case R.id.iv_locate:
                // The locate button recentres at the current zoom only once a fix has created
                // myLocationMarker. In either case it clears the search pin and the station
                // selection.
                if (myLocationMarker != null) {
                    animateCameraTo(myLocationMarker.getPosition());
                }
                removePickPointMarker();
                deselectStation();
                break;
            case R.id.tv_sure:
                // The submit type string tells the analytics event which control triggered
                // submission. The info window's parking icon sends "view_mid".
                submitReturnStation("button_bottom");
                break;
        }
    }

    private void submitReturnStation(String submitType) {
        // Submission goes ahead only when requireLogin returns false.
        boolean notLoggedIn = Navigator.requireLogin(this);
        if (!notLoggedIn) {
            // The order id decides the path. Without one, this is a new rental and the confirm
            // screen receives the car, the pick-up station and the chosen station. With one, the
            // server is asked to change that order's return station.
            orderId = getIntent().getStringExtra(EXTRA_ORDER_ID);
            boolean hasOrder = !TextUtils.isEmpty(orderId);

            HashMap<String,String> map = new HashMap<>();
            map.put( "submitType", submitType );
            map.put( "hasOrder", hasOrder ? "YES": "NO" );

            MobclickAgent.onEvent(this, "id_renttype", map);

            if (!hasOrder) {
                CacheManager.getInstance().getUserOrDefault();
                Intent intent = new Intent(this, ActEnsureUserCar.class);
                StationEntity stationEntity = new StationEntity();
                // The marker's station is copied into a new entity, and that copy is what goes
                // into the intent.
                stationEntity.copyFrom((StationEntity) this.selectedMarker.getObject());
                intent.putExtra("carinfo", getIntent().getSerializableExtra("carinfo"));
                intent.putExtra("getStationInfo", getIntent().getSerializableExtra("getStationInfo"));
                intent.putExtra("returnStationInfo", stationEntity);
                startActivity(intent);
            } else {
                changeReturnStation((StationEntity)this.selectedMarker.getObject());
            }
        }
    }

    /**
     * Posts the user, order and station ids. On success it writes the new station id into the
     * launching intent under EXTRA_STATION_ID and returns it with RESULT_OK, so the caller reads
     * the answer from the key it sent. On error the server message is toasted and the screen stays
     * open.
     */
    private void changeReturnStation(final StationEntity station) {
        HashMap<String, String> map = new HashMap<>();
        map.put("userID", CacheManager.getInstance().getUserID());
        map.put("orderID", orderId);
        map.put("rentalStationID", station.getRentalStationID());
        NetworkClient.post("https://app.api.carshare.example/order/changeReturnStation",
                map, new ApiCallback<BaseEntity>(BaseEntity.class) {

                    @Override
                    public void onEntity(BaseEntity response) {
                        DialogUtils.showToast(Act_SelectReturnStationMap.this, R.string.tips_btn_change_remind_success);
                        Intent i = getIntent();
                        i.putExtra( Act_SelectReturnStationMap.EXTRA_STATION_ID, station.getRentalStationID() );
                        setResult(RESULT_OK,i);
                        finish();
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        DialogUtils.showToast(Act_SelectReturnStationMap.this, message);
                    }

                    @Override
                    public Dialog getDialog() {
                        return null;
                    }
                });
    }

    private void addPickPointMarker(LatLng loc) {
        // Anchored at its centre. No icon is set, so the map draws its default marker.
        MarkerOptions options = new MarkerOptions().position(loc)
                .anchor(0.5f, 0.5f);
        pickPointMarker = aMap.addMarker(options);
    }

    private void removePickPointMarker() {
        if (pickPointMarker != null) {
            pickPointMarker.destroy();
        }
        // Clearing the reference after destroy makes onActivityResult build a new pin instead of
        // moving a destroyed one.
        pickPointMarker = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the search reply with result 101 and a latlng extra is used. The pin is created or
        // moved, any selected station is cleared, and the camera zooms to 15.2 around the place,
        // so the settle then loads stations for that area.
        if (requestCode == 0 && resultCode == 101 && data != null) {
            LatLng latLng = data.getParcelableExtra("latlng");
            if (latLng != null) {
                if (pickPointMarker == null) {
                    addPickPointMarker(latLng);
                } else {
                    pickPointMarker.setPosition(latLng);
                }
                deselectStation();
                moveCameraTo(latLng, 15.2f);
            }
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // The visible region's corners form the box sent to the server. For example, a view
        // spanning latitudes 39.8 to 40.0 and longitudes 116.2 to 116.5 sends maxlat 40.0, maxlng
        // 116.5, minlat 39.8 and minlng 116.2.
        VisibleRegion vible = aMap.getProjection().getVisibleRegion();
        LatLngBounds bounds = vible.latLngBounds;
        LatLng northeast = bounds.northeast;
        LatLng southwest = bounds.southwest;
        double maxLat = northeast.latitude;
        double maxLag = northeast.longitude;
        double minLat = southwest.latitude;
        double minLng = southwest.longitude;
        if (!skipNextLoad) {
            loadStations(maxLat, maxLag, minLat, minLng);
        }
        // The flag is cleared after the check, so one skipped settle is all a tap costs.
        skipNextLoad = false;
    }

    @Override
    public void onMapLoaded() {
        // Loads stations for the same kind of box once the map has first laid out. This load and
        // the first camera settle may each send a request.
        VisibleRegion vible = aMap.getProjection().getVisibleRegion();
        LatLngBounds bounds = vible.latLngBounds;
        LatLng northeast = bounds.northeast;
        LatLng southwest = bounds.southwest;
        double maxLat = northeast.latitude;
        double maxLag = northeast.longitude;
        double minLat = southwest.latitude;
        double minLng = southwest.longitude;
        loadStations(maxLat, maxLag, minLat, minLng);
    }

    private void loadStations(double maxLat, double maxLag, double minLat, double minLng) {
        HashMap<String, String> map = new HashMap<>();
        // Coordinates are sent as decimal strings. The pick-up station id is added only when it is
        // non-empty.
        map.put("maxlat", "" + maxLat);
        map.put("maxlng", "" + maxLag);
        map.put("minlat", "" + minLat);
        map.put("minlng", "" + minLng);
        map.put("backType", "601");
        if (!TextUtils.isEmpty(pickUpStationId)) {
            map.put("pickUpRentalStationID", pickUpStationId);
        }
        NetworkClient.post("https://app.api.carshare.example/station/list",
                map, new ApiCallback<StationsListEntity>(StationsListEntity.class) {

                    @Override
                    public void onEntity(StationsListEntity response) {
                        // The current selection and the previous list go to updateStationMarkers,
                        // and the list it returns replaces stations.
                        StationEntity selectedStation = null;
                        if (selectedMarker != null) {
                            selectedStation = (StationEntity) selectedMarker.getObject();
                        }
                        stations = response.updateStationMarkers(selectedStation, stations, aMap, Act_SelectReturnStationMap.this, 1);
                        // Only the first successful load tries to select the pick-up station.
                        if (!stationsLoaded) {
                            selectPickUpStation();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        DialogUtils.showToast(Act_SelectReturnStationMap.this, message);
                    }

                    @Override
                    public Dialog getDialog() {
                        return null;
                    }
                });
    }

    private void selectPickUpStation() {
        // Auto-selection is skipped if the user already picked a station. stationsLoaded is set
        // even when no station matches, so later loads never retry.
        if (selectedMarker == null) {
            StationEntity station = findPickUpStation();
            if (station != null) {
                selectedMarker = station.getStationMarker();
                selectMarker(station.getStationMarker());
            }
        }
        stationsLoaded = true;
    }

    private StationEntity findPickUpStation() {
        // Returns the first station whose id equals pickUpStationId. It returns null when either
        // the list or the id is missing, or when nothing matches.
        if (stations != null && pickUpStationId != null) {
            for (StationEntity station : stations) {
                if (pickUpStationId.equals(station.getRentalStationID())) {
                    return station;
                }
            }
        }
        return null;
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Acts only while the map's location layer is active, meaning the listener is set, and
        // only on a fix with error code 0. The fix is drawn with this screen's own marker, and its
        // city is cached.
        if (locationChangedListener != null && amapLocation != null) {
            if (amapLocation != null
                    && amapLocation.getErrorCode() == 0) {
                LatLng location = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                if (myLocationMarker != null) {
                    myLocationMarker.setPosition(location);
                } else {
                    addMyLocationMarker(location);
                }
                String city = amapLocation.getCity();
                CacheManager.getInstance().setCity(city);
            }
        }
    }

    private void animateCameraTo(LatLng loc) {
        // Recentres while keeping the current zoom, with tilt and bearing reset to 0.
        CameraUpdate mCameraUpdate =
                CameraUpdateFactory.newCameraPosition(new CameraPosition(
                        loc, aMap.getCameraPosition().zoom, 0, 0));
        aMap.animateCamera(mCameraUpdate);
    }

    private void moveCameraTo(LatLng loc, float zoom) {
        // Unlike animateCameraTo, this sets an explicit zoom. Both animate rather than jump.
        CameraUpdate mCameraUpdate =
                CameraUpdateFactory.newCameraPosition(new CameraPosition(
                        loc, zoom, 0, 0));
        aMap.animateCamera(mCameraUpdate);
    }


    private void addMyLocationMarker(LatLng location) {
        MarkerOptions ops = new MarkerOptions()
                .position(location)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mypos));
        myLocationMarker = aMap.addMarker(ops);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Each call inflates a new returnstation_item view and fills it from the marker's station.
        View infoWindow = getLayoutInflater().inflate(R.layout.returnstation_item, null);
        fillInfoWindow(marker, infoWindow);
        return infoWindow;
    }

    private void fillInfoWindow(Marker marker, View infoWindow) {
        TextView name = (TextView) infoWindow.findViewById(R.id.tv_station_name);
        TextView address = (TextView) infoWindow.findViewById(R.id.tv_station_address);

        ImageView parking = (ImageView) infoWindow.findViewById(R.id.iv_parking);
        // Tapping the parking icon in the window submits the current selection.
        parking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReturnStation("view_mid");
            }
        });
        Object object = marker.getObject();
        // A marker whose object is not a StationEntity leaves the name and address as laid out.
        if (object instanceof StationEntity) {
            StationEntity station = (StationEntity) object;
            name.setText(station.getName());
            address.setText(station.getStreet());
        }
    }

    @Override
    public View getInfoContents(Marker marker) {
        View infoWindow = getLayoutInflater().inflate(R.layout.rentstation_item, null);
        fillInfoWindow(marker, infoWindow);
        return infoWindow;
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        // Keeps the map's listener, which onLocationChanged uses as its active flag, and starts
        // the client.
        locationChangedListener = onLocationChangedListener;
        startLocation();
    }

    private void startLocation() {
        if (locationClient == null) {
            // The client is built with the application context and is reused until deactivate
            // destroys it. The listener and options are set again on every start.
            locationClient = new AMapLocationClient(getApplicationContext());
        }
        locationClient.setLocationListener(this);
        //设置定位参数
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();
    }

    @Override
    public void deactivate() {
        locationChangedListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.unRegisterLocationListener(this);
            locationClient.onDestroy();
            // Clearing the field makes the next startLocation build a fresh client.
            locationClient = null;
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Taps on the own-position marker, the selected station or the search pin are marked
        // handled and do nothing.
        if (marker.equals(myLocationMarker) || marker.equals(selectedMarker)
                || marker.equals(pickPointMarker)) {
            return true;
        }
        // Any other marker is treated as a station. Without parking space it only shows a toast.
        // Otherwise the old selection is cleared, the new one is highlighted, the camera recentres
        // with skipNextLoad set so that move does not refetch, and the search pin is removed.
        StationEntity station = (StationEntity) marker.getObject();
        if (!station.hasParkingSpace()) {
            DialogUtils.showToast(this, R.string.toast_no_parking_sapce);
        } else {
            deselectStation();
            selectedMarker = marker;
            skipNextLoad = true;
            animateCameraTo(selectedMarker.getPosition());
            selectMarker(selectedMarker);
            removePickPointMarker();
        }

        return true;
    }

    private void deselectStation() {
        if (selectedMarker != null) {
            // Does nothing when no station is selected. Otherwise it hides the window, marks the
            // station unselected, redraws it with the same mode as selectMarker and hides the sure
            // button.
            if (selectedMarker.isInfoWindowShown()) {
                selectedMarker.hideInfoWindow();
            }
            StationEntity station = (StationEntity) selectedMarker.getObject();
            if (station != null) {
                station.setSelected(false);
                StationEntity.createMarker(station, aMap, this, 1);
            }
            selectedMarker = null;

            sureView.setVisibility(View.GONE);
        }
    }

    private void selectMarker(Marker marker) {
        if (marker != null) {
            marker.showInfoWindow();
            StationEntity station = (StationEntity) marker.getObject();
            station.setSelected(true);
            StationEntity.createMarker(station, aMap, this, 1);
            // Integer.MAX_VALUE as a float, so the selected marker draws above the other station
            // markers.
            marker.setZIndex(2.1474836E09f);

            sureView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A tap on empty map clears the station selection but leaves the search pin.
        deselectStation();
    }

    private void initLocationOption() {
        // Asks for a single battery-saving fix with the location cache allowed, mock locations off
        // and no active Wi-Fi scan. Each activate therefore gives one fix.
        locationOption = new AMapLocationClientOption();
        locationOption.setMockEnable(false);
        locationOption.setWifiActiveScan(false);
        locationOption.setLocationCacheEnable(true);
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        locationOption.setOnceLocation(true);
    }

}
