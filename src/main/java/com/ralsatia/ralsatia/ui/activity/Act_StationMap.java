/*
 * Shows one rental station on an AMap map, with its photos in a sliding bottom panel, and plans a
 * walking or driving route from the user's position to it. onCreate runs initMap to set up the
 * location option, location source and route search, then initViews to read the intent extras and
 * build the views, then loadStationInfo. The station reply flows through showStation, which places
 * the marker, fills the texts and images, and calls moveCameraToStation and planRoute. Location
 * fixes arrive through activate and onLocationChanged. A route is requested whenever both myLatLng
 * and destination are known and routeSearched is false. The two route callbacks compute
 * routeBounds, draw an overlay and set routeSearched. The right button picks another return
 * station, and its result reloads the station. The navigation button hands the current position
 * and the station to MapJumpPopup.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.api.services.route.WalkStep;
import com.bumptech.glide.Glide;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.RentalCarEntity;
import com.ralsatia.ralsatia.bean.StationEntity;
import com.ralsatia.ralsatia.network.ApiCallback;
import com.ralsatia.ralsatia.network.NetworkClient;
import com.ralsatia.ralsatia.ui.BaseActivity;
import com.ralsatia.ralsatia.ui.dialog.LoadingDialog;
import com.ralsatia.ralsatia.util.CacheManager;
import com.ralsatia.ralsatia.util.DialogUtils;
import com.ralsatia.ralsatia.util.MapAppHelper;
import com.ralsatia.ralsatia.view.DrivingRouteOverlayBlue;
import com.ralsatia.ralsatia.view.ImageHorizontalScrollView;
import com.ralsatia.ralsatia.view.WalkRouteOverlayMyPos;

import java.util.HashMap;
import java.util.List;

public class Act_StationMap extends BaseActivity implements View.OnClickListener, AMapLocationListener, LocationSource,
        RouteSearch.OnRouteSearchListener {
    public static final String EXTRA_TITLE = "title";
    /**
     * Also used as the POST parameter name in loadStationInfo.
     */
    public static final String EXTRA_STATION_ID = "stationID";
    public static final String EXTRA_ORDER_ID = "orderID";
    /**
     * Defaults to true when absent. It selects the walking route and the pick-up icon; false
     * selects the driving route, the return icon and the change-station button.
     */
    public static final String EXTRA_IS_ORIGIN_PLACE = "isOriginPlace";
    // 标题
    private TextView titleText;
    // 返回
    private ImageView backButton;
    // 右侧按钮
    private TextView rightButton;
    private LinearLayout imageContainer;
    private ImageView locateButton;
    private ImageView navigationButton;
    private ImageView slidingDrawerButton;
    private TextView nameText;
    private TextView addressText;
    private TextView operateTypeText;// 取车/还车
    private ImageHorizontalScrollView imageScrollView;
    private RelativeLayout bottomLayout;  //底部布局
    //标志箭头
    private ImageView guideArrow;
    private View maskView;
    private LoadingDialog loadingDialog;
    //用于路径规划
    private LatLngBounds routeBounds;
    private DriveRouteResult driveRouteResult; // 驾车模式查询结果
    private WalkRouteResult walkRouteResult; // 步行模式查询结果
    private WalkRouteOverlayMyPos walkRouteOverlay;
    private DrivingRouteOverlayBlue driveRouteOverlay;
    private RouteSearch routeSearch;
    private AMap aMap;
    private MapView mapView;
    private LatLng myLatLng;
    private LatLng destination;
    private UiSettings uiSettings;
    /**
     * Overwritten in planRoute before each query.
     */
    private int routeStrategy = 0;
    /**
     * The station whose marker is on the map. showStation destroys the old marker before replacing
     * it.
     */
    private StationEntity currentStation;
    /**
     * The station from the latest server reply. fillNavigationParams reads its coordinates and
     * street.
     */
    private StationEntity targetStation;
    private MapJumpPopup mapJumpPopup;
    /**
     * Cleared and refilled in fillNavigationParams before every popup show.
     */
    private HashMap<String, String> navigationParams = new HashMap<String, String>();

    private String stationId;
    private String orderId;

    /**
     * These start as dp values. initViews overwrites them with pixels, so from then on they hold
     * pixels. At density 2.0, for example, 200 dp becomes 400 px.
     */
    private int imageWidth = 200;
    private int imageHeightBase = 170;
    private int slideOffset = 150;
    private int imageMargin = 10;
    /**
     * Reset to the station's image count in showStation. It caps the image loop.
     */
    private int maxImages = 1;

    private boolean isOriginPlace = true;
    private boolean isDrawerOpen = false;
    /**
     * Cleared by showStation and set by either route callback, on success or failure. While false,
     * every location fix may start a new search.
     */
    private boolean routeSearched = false;
    //地图定位
    private LocationSource.OnLocationChangedListener locationChangedListener;
    /**
     * Created lazily in activate and destroyed and nulled in deactivate.
     */
    public AMapLocationClient locationClient = null;
    public AMapLocationClientOption locationOption = null;
    private AMapLocation myLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rentsite_map);
        mapView = (MapView) findViewById(R.id.map);
        // The MapView needs each lifecycle call forwarded: here, and in onResume, onPause,
        // onSaveInstanceState and onDestroy.
        mapView.onCreate(savedInstanceState);
        initMap();
        initViews();
        // Must follow initViews, which reads stationId from the intent and creates loadingDialog.
        loadStationInfo();
    }

    /**
     * 加载站点信息
     */
    private void loadStationInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put(EXTRA_STATION_ID, stationId);
        // Asynchronous request. onEntity receives the parsed reply, and getDialog hands the
        // callback the loading dialog.
        NetworkClient.post("https://api.carshare.example/station/getLatlngImage", params, new ApiCallback<RentalCarEntity>(RentalCarEntity.class) {
            @Override
            public void onEntity(RentalCarEntity entity) {
                // Assumes the reply carries a rental station.
                targetStation = entity.getRentalStation();
                showStation(targetStation);
            }

            @Override
            public void onError(int error, String message) {
                DialogUtils.showToast(Act_StationMap.this, message);
            }

            @Override
            public Dialog getDialog() {
                return loadingDialog;
            }
        });
    }

    /**
     * 地图上显示该站点
     * @param station
     */
    private void showStation(StationEntity station) {
        // Removing the previous marker keeps only one station marker on the map after a reload.
        if (currentStation != null) {
            currentStation.destroyMarker();
        }
        currentStation = station;
        // Later requests use the ID returned by the server, not the one from the intent.
        stationId = currentStation.getRentalStationID();
        currentStation.bindMarker(aMap, R.drawable.ic_map_endpoint);
        // Set to the full image count, so showStationImages adds every image.
        maxImages = station.getImages().size();
        addressText.setText(station.getStreet());
        nameText.setText(station.getName());
        showStationImages(station);
        moveCameraToStation(station);
        // Reset after moveCameraToStation has queued a search. The search callback runs later and
        // sets it back to true.
        routeSearched = false;
    }

    private void moveCameraToStation(StationEntity station) {
        destination = new LatLng(station.getLatitudeValue(), station.getLongitudeValue());
        // Without a fix the camera stays put and planRoute returns early. The route is then
        // requested from onLocationChanged once a fix arrives.
        if (myLatLng != null) {
            LatLngBounds bounds = new LatLngBounds.Builder().include(destination).include(myLatLng).build();
            // 150 is the padding in pixels around the bounds.
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150));
        }
        planRoute(myLatLng, destination);
    }

    /**
     * 初始化AMap对象
     */
    private void initMap() {
        // The option built here is handed to the client in activate on each start. It is built
        // first, since enabling the location layer below makes the map call activate.
        initLocationOption();// 初始化定位参数
        // getMap and the UI settings are applied only once per map.
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setLocationSource(this);// 设置定位监听
            uiSettings = aMap.getUiSettings();
            uiSettings.setZoomControlsEnabled(false);//禁用缩放按钮
            uiSettings.setTiltGesturesEnabled(false);//禁用倾斜手势
            uiSettings.setMyLocationButtonEnabled(false);//禁用默认的定位按钮
            uiSettings.setRotateGesturesEnabled(false);//禁用旋转手势
            aMap.setMyLocationEnabled(true);
            aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
            uiSettings = aMap.getUiSettings();
        }
        // Results come back through onDriveRouteSearched and onWalkRouteSearched.
        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
    }

    private void initViews() {
        isOriginPlace = getIntent().getBooleanExtra(EXTRA_IS_ORIGIN_PLACE, true);
        stationId = getIntent().getStringExtra(EXTRA_STATION_ID);
        orderId = getIntent().getStringExtra(EXTRA_ORDER_ID);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        loadingDialog = new LoadingDialog(this);
        // title
        titleText = (TextView) findViewById(R.id.top_title_title);
        backButton = (ImageView) findViewById(R.id.top_title_back);
        rightButton = (TextView) findViewById(R.id.top_title_right);
        operateTypeText = (TextView) findViewById(R.id.tv_operate_type);

        titleText.setText(title);
        // The operation label is chosen by matching the title against string resources. An
        // unmatched title leaves the layout's text in place.
        if (getString(R.string.title_remotemap).equals(title)) {
            operateTypeText.setText(R.string.return_car);
        } else if (getString(R.string.title_pickmap).equals(title)) {
            operateTypeText.setText(R.string.take_car);
        } else if (getString(R.string.title_pickremotemap).equals(title)) {
            operateTypeText.setText(R.string.return_take_car);
        }
        backButton.setOnClickListener(this);
        if (!isOriginPlace) {
            // The drawable's bounds must be set before setCompoundDrawables, or it is not drawn.
            Drawable leftDrawable = getResources().getDrawable(
                    R.drawable.ic_returncar_location);
            /// 这一步必须要做,否则不会显示.
            leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),
                    leftDrawable.getMinimumHeight());
            operateTypeText.setCompoundDrawables(leftDrawable, null, null, null);
            // The change-station button is shown only when an order ID was passed, though its text
            // and listener are set either way.
            if (!TextUtils.isEmpty(orderId)) {
                rightButton.setVisibility(View.VISIBLE);
            }
            rightButton.setText(getString(R.string.tips_btn_change_remind));
            rightButton.setTextColor(getResources().getColor(R.color.black));
            rightButton.setOnClickListener(this);
        } else {
            Drawable leftDrawable = getResources().getDrawable(
                    R.drawable.ic_takecar_location);
            // 这一步必须要做,否则不会显示.
            leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
            operateTypeText.setCompoundDrawables(leftDrawable, null, null, null);
        }
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_all_bottom);
        imageScrollView = (ImageHorizontalScrollView) findViewById(R.id.image_scrollview);
        imageContainer = (LinearLayout) findViewById(R.id.image_container);
        navigationButton = (ImageView) findViewById(R.id.iv_navigation);
        nameText = (TextView) findViewById(R.id.rentsitemap_name);
        addressText = (TextView) findViewById(R.id.rentsitemap_address);
        locateButton = (ImageView) findViewById(R.id.rentsitemap_locate);
        slidingDrawerButton = (ImageView) findViewById(R.id.iv_slidingdrawer);
        guideArrow = (ImageView) findViewById(R.id.iv_guide_arrow);
        maskView = findViewById(R.id.view_mask);
        slidingDrawerButton.setOnClickListener(this);
        locateButton.setOnClickListener(this);
        navigationButton.setOnClickListener(this);

        // Converts the dp fields to pixels once. A second call would scale them again.
        imageWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, imageWidth, getResources().getDisplayMetrics());
        imageHeightBase = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, imageHeightBase, getResources().getDisplayMetrics());
        slideOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, slideOffset, getResources().getDisplayMetrics());
        imageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, imageMargin, getResources().getDisplayMetrics());
        mapJumpPopup = new MapJumpPopup(this);
        // Undoes the dimming that onClick applies when the popup opens.
        mapJumpPopup.getPopup().setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                navigationButton.setAlpha(1f);
                maskView.setVisibility(View.GONE);
            }
        });
        // A 1 ms animation puts the panel in the open position at start. showStationImages closes
        // it again once a station arrives.
        openDrawer(1);
    }

    /**
     * 显示站点图片
     * @param station
     */
    private void showStationImages(final StationEntity station) {
        imageContainer.removeAllViews();
        // Integer math multiplies before dividing, so a 400 px width gives 300 px.
        int imageHeight = imageWidth * 3/4;
        // One LayoutParams object is shared by every image view.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth, imageHeight);
        params.setMargins(0, 0, imageMargin, 0);
        for (int i = 0; i < maxImages && i < station.getImages().size(); i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(params);
            // The placeholder is shown at once, and Glide then replaces it with the loaded image
            // or the same drawable on error.
            imageView.setImageResource(R.drawable.ic_real_guide);
            Glide.with(this).load(station.getImages().get(i)).placeholder(R.drawable.ic_real_guide).error(R.drawable.ic_real_guide).into(imageView);
            // Copied to a final local for the listener. Act_ImagesPager opens at this position
            // over the large-image list.
            final int index = i;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored while the drawer is in the open position.
                    if (!isDrawerOpen) {
                        Intent intent = new Intent(Act_StationMap.this, Act_ImagesPager.class);
                        intent.putExtra("pos", index);
                        intent.putStringArrayListExtra("images", station.getBigImages());
                        startActivity(intent);
                    }
                }
            });
            imageContainer.addView(imageView);
        }
        // Animates the panel back to y = 0 over 500 ms.
        closeDrawer();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_title_back:
                finish();
                break;
            case R.id.top_title_right:
                if (currentStation != null) {
                    LatLng stationLatLng = new LatLng(currentStation.getLatitudeValue(), currentStation.getLongitudeValue());
                    Intent intent = new Intent(this, Act_SelectReturnStationMap.class);
                    intent.putExtra("stationId", currentStation.getRentalStationID());
                    intent.putExtra("stationLocation", stationLatLng);
                    intent.putExtra("orderId", orderId);
                    // Request code 0 is the one onActivityResult checks.
                    startActivityForResult(intent, 0);
                }
                break;
            case R.id.iv_navigation:
                if (!MapAppHelper.isMapAppInstalled(this)) {
                    DialogUtils.showToast(this, R.string.tips_notinstall_map);
                    break;
                }
                // Without a loaded station and a location fix the tap does nothing.
                if (navigationParams == null || targetStation == null || myLocation == null) {
                    break;
                }
                fillNavigationParams();
                mapJumpPopup.setParams(navigationParams);
                mapJumpPopup.show();
                // Dimming and the mask are undone by the popup's dismiss listener.
                navigationButton.setAlpha(0.6f);
                maskView.setVisibility(View.VISIBLE);
                break;
            //显示当前位置和目的地
            case R.id.rentsitemap_locate:
                // Before any successful route this button does nothing.
                if (routeBounds != null) {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(routeBounds, 150));
                }
                break;

            case R.id.iv_slidingdrawer:
                if (isDrawerOpen) {
                    closeDrawer();
                } else {
                    openDrawer(500);
                }
                break;
            default:
                break;
        }

    }

    public void openDrawer(int duration) {
        slideDrawer(duration);
        guideArrow.setImageResource(R.drawable.ic_slidingdrawer_arrow_up);
        // Scroll mode 0 is set while open and 1 while closed. It is passed as is to
        // ImageHorizontalScrollView.
        imageScrollView.setmScrollMode(0);
        isDrawerOpen = true;
    }

    public void slideDrawer(int duration) {
        // Animates the panel's absolute y from 0 to slideOffset. The start value is 0 whatever the
        // panel's current position.
        PropertyValuesHolder propertyValuesHolder = PropertyValuesHolder.ofFloat("y", 0, slideOffset);
        ObjectAnimator.ofPropertyValuesHolder(bottomLayout, propertyValuesHolder).setDuration(duration).start();
    }

    /**
     * The reverse of slideDrawer: slideOffset back to 0 over a fixed 500 ms. closeDrawer calls it.
     */
    public void onRetry() {
        PropertyValuesHolder propertyValuesHolder = PropertyValuesHolder.ofFloat("y", slideOffset, 0);
        ObjectAnimator.ofPropertyValuesHolder(bottomLayout, propertyValuesHolder).setDuration(500).start();
    }

    public void closeDrawer() {
        onRetry();
        guideArrow.setImageResource(R.drawable.ic_slidingdrawer_arrow_down);
        imageScrollView.setmScrollMode(1);
        isDrawerOpen = false;
    }

    private void fillNavigationParams() {
        navigationParams.clear();
        // The user's position comes from the last fix, and the target coordinates from the
        // station's string getters.
        navigationParams.put("mylon", String.valueOf(myLocation.getLongitude()));
        navigationParams.put("mylat", String.valueOf(myLocation.getLatitude()));
        navigationParams.put("mypos", myLocation.getAddress());
        navigationParams.put("lat", targetStation.getLatitude());
        navigationParams.put("lon", targetStation.getLongitude());
        navigationParams.put("dest", targetStation.getStreet());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On RESULT_OK the data is expected to carry the chosen stationId. The reload replaces the
        // marker and images and plans a new route.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            stationId = data.getStringExtra("stationId");
            loadStationInfo();
        }
        super.onActivityResult(requestCode, resultCode, data);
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
        // Stops and destroys the location client while paused. The next activate builds a new one.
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
    public void onLocationChanged(AMapLocation amapLocation) {
        // After deactivate clears the listener, late fixes are ignored.
        if (locationChangedListener != null && amapLocation != null) {
            if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                myLocation = amapLocation;
                // Passes the fix to the map's location layer so the position marker moves.
                locationChangedListener.onLocationChanged(amapLocation);
                myLatLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                String city = amapLocation.getCity();
                CacheManager.getInstance().setCity(city);
                // Frames both points until a route result has been received.
                if (destination != null && !routeSearched) {
                    LatLngBounds bounds = new LatLngBounds.Builder().include(destination).include(myLatLng).build();
                    aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150));
                }
                // planRoute returns early while destination is still null, so this repeats on each
                // fix until a route callback runs.
                if(!routeSearched) {
                    planRoute(myLatLng, destination);
                }
            }
        }
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        this.locationChangedListener = onLocationChangedListener;
        if (locationClient == null) {
            locationClient = new AMapLocationClient(getApplicationContext());
        }
        locationClient.setLocationListener(this);
        // Uses the option built in initLocationOption: battery-saving mode with a 5000 ms
        // interval.
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    @Override
    public void deactivate() {
        locationChangedListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.unRegisterLocationListener(this);
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int rCode) {
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        // 0 is success. The toasts map 27 to a network error and 32 to a key error. Any other code
        // is appended to the generic message.
        if (errorCode == 0) {
            if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
                driveRouteResult = result;
                DrivePath drivePath = driveRouteResult.getPaths().get(0);
                List<DriveStep> steps = drivePath.getSteps();
                // The bounds start from the two endpoints and grow with the first polyline point
                // of each step. Take me at (30.0, 120.0), the destination at (30.1, 120.2) and a
                // step starting at (30.15, 120.1): latitude spans 30.0 to 30.15 and longitude
                // 120.0 to 120.2.
                double minLat = Math.min(myLatLng.latitude, destination.latitude);
                double maxLat = Math.max(myLatLng.latitude, destination.latitude);
                double minLon = Math.min(myLatLng.longitude, destination.longitude);
                double maxLon = Math.max(myLatLng.longitude, destination.longitude);
                for (DriveStep step : steps) {
                    if (!step.getPolyline().isEmpty()) {
                        LatLonPoint point = step.getPolyline().get(0);
                        minLat = Math.min(minLat, point.getLatitude());
                        maxLat = Math.max(maxLat, point.getLatitude());
                        minLon = Math.min(minLon, point.getLongitude());
                        maxLon = Math.max(maxLon, point.getLongitude());
                    }
                }
                routeBounds = new LatLngBounds.Builder().include(new LatLng(minLat, minLon)).include(new LatLng(maxLat, maxLon)).build();
                aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(routeBounds, 150));
                // Removing the previous drive overlay keeps reloads from stacking routes.
                if(driveRouteOverlay!= null){
                    driveRouteOverlay.removeFromMap();
                }
                driveRouteOverlay = new DrivingRouteOverlayBlue(this, aMap, drivePath,
                        driveRouteResult.getStartPos(),
                        driveRouteResult.getTargetPos());
                // Hides the per-step node icons, leaving the route line and endpoints.
                driveRouteOverlay.setNodeIconVisibility(false);
                driveRouteOverlay.addToMap();
            } else {
                DialogUtils.showToast(this, R.string.tips_amap_no_result);
            }
        } else if (errorCode == 27) {
            DialogUtils.showToast(this, R.string.tips_amap_error_network);
        } else if (errorCode == 32) {
            DialogUtils.showToast(this, R.string.tips_amap_error_key);
        } else {
            DialogUtils.showToast(this, getString(R.string.tips_amap_error_other) + errorCode);
        }
        // Set even on failure, so later fixes do not retry a failed search.
        routeSearched = true;
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
        if (errorCode == 0) {
            if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
                walkRouteResult = result;
                WalkPath walkPath = walkRouteResult.getPaths().get(0);
                List<WalkStep> steps = walkPath.getSteps();
                double minLat = Math.min(myLatLng.latitude, destination.latitude);
                double maxLat = Math.max(myLatLng.latitude, destination.latitude);
                double minLon = Math.min(myLatLng.longitude, destination.longitude);
                double maxLon = Math.max(myLatLng.longitude, destination.longitude);
                for (WalkStep step : steps) {
                    if (!step.getPolyline().isEmpty()) {
                        LatLonPoint point = step.getPolyline().get(0);
                        minLat = Math.min(minLat, point.getLatitude());
                        maxLat = Math.max(maxLat, point.getLatitude());
                        minLon = Math.min(minLon, point.getLongitude());
                        maxLon = Math.max(maxLon, point.getLongitude());
                    }
                }
                routeBounds = new LatLngBounds.Builder().include(new LatLng(minLat, minLon)).include(new LatLng(maxLat, maxLon)).build();
                aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(routeBounds, 150));
                if(walkRouteOverlay != null){
                    walkRouteOverlay.removeFromMap();
                }
                walkRouteOverlay = new WalkRouteOverlayMyPos(this, aMap, walkPath,
                        walkRouteResult.getStartPos(),
                        walkRouteResult.getTargetPos());
                walkRouteOverlay.setNodeIconVisibility(false);
                walkRouteOverlay.addToMap();
            } else {
                DialogUtils.showToast(this, R.string.tips_amap_no_result);
            }
        } else if (errorCode == 27) {
            DialogUtils.showToast(this, R.string.tips_amap_error_network);
        } else if (errorCode == 32) {
            DialogUtils.showToast(this, R.string.tips_amap_error_key);
        } else {
            DialogUtils.showToast(this, R.string.tips_amap_error_other);
        }
        routeSearched = true;
    }


    /**
     * 规划路径
     */
    public void planRoute(LatLng from, LatLng to) {
        // Covers the cases where there is no fix yet or no station loaded.
        if (from == null || to == null) {
            return;
        }
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                new LatLonPoint(from.latitude, from.longitude), new LatLonPoint(to.latitude,
                to.longitude));
        // Pick-up trips (isOriginPlace) get a walking route; other trips get a driving route.
        if (isOriginPlace) {
            routeStrategy=RouteSearch.WalkDefault;
            RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, routeStrategy);
            routeSearch.calculateWalkRouteAsyn(query);// 异步路径规划步行模式查询
        } else {
            routeStrategy=RouteSearch.DrivingDefault;
            // Passes no waypoints, no avoid areas and an empty avoid-road string.
            RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, routeStrategy, null, null, "");
            routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
        }
    }

    private void initLocationOption() {
        locationOption = new AMapLocationClientOption();
        // Mock locations are disabled and cached fixes are allowed. Wi-Fi active scanning is off,
        // and fixes come every 5000 ms in battery-saving mode.
        locationOption.setMockEnable(false);
        locationOption.setWifiActiveScan(false);
        locationOption.setLocationCacheEnable(true);
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        locationOption.setInterval(5000);
    }


}
