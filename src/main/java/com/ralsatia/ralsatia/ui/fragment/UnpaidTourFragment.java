/*
 * Shows an order whose car door has not been opened yet. It fills text fields from the order,
 * marks the pick-up station on an AMap view, tracks the user's position and draws a walking route
 * from there to the station. Order data arrives through setOrder and is rendered in onStart, or at
 * once if the fragment is visible. The walk search needs both the station position and a location
 * fix, so whichever arrives second sends it. Menu items and buttons send find-car, open-door and
 * cancel requests whose callbacks check that the fragment is still attached, or open the station
 * map screen.
 */
package com.ralsatia.ralsatia.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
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
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.api.services.route.WalkStep;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.OrderEntity;
import com.ralsatia.ralsatia.bean.StationEntity;
import com.ralsatia.ralsatia.network.ApiCallback;
import com.ralsatia.ralsatia.network.BaseEntity;
import com.ralsatia.ralsatia.network.NetworkClient;
import com.ralsatia.ralsatia.network.OrderApi;
import com.ralsatia.ralsatia.service.SendGPSService;
import com.ralsatia.ralsatia.ui.BaseActivity;
import com.ralsatia.ralsatia.ui.BaseFragment;
import com.ralsatia.ralsatia.ui.activity.Act_StationMap;
import com.ralsatia.ralsatia.ui.activity.Act_TourDetail;
import com.ralsatia.ralsatia.ui.dialog.LoadingDialog;
import com.ralsatia.ralsatia.util.CacheManager;
import com.ralsatia.ralsatia.util.CommonUtils;
import com.ralsatia.ralsatia.util.DialogUtils;
import com.ralsatia.ralsatia.view.CustomTitleView;
import com.ralsatia.ralsatia.view.MapContainer;
import com.ralsatia.ralsatia.view.WalkRouteOverlayBlue;

import java.util.HashMap;
import java.util.List;

/**
 * 未开门状态的行程详情
 */

public class UnpaidTourFragment extends BaseFragment implements View.OnClickListener,
        AMapLocationListener,
        AMap.InfoWindowAdapter, AMap.OnMapClickListener,
        LocationSource, RouteSearch.OnRouteSearchListener {
    private CustomTitleView titleView;
    private Toolbar toolbar;
    private TextView takeCarAddrView;
    private TextView returnStationNameView;
    private TextView useTimeView;
    private TextView feeView;
    private ScrollView scrollView;
    private MapContainer mapContainer;
    private MapView mapView;
    private AMap aMap;
    private UiSettings uiSettings;
    private OnLocationChangedListener locationChangedListener;
    /**
     * Created in activate and torn down and set to null in deactivate, so each resume after a
     * pause builds a fresh client.
     */
    public AMapLocationClient locationClient = null;
    /**
     * Built once in initMap and reused by every client that activate creates.
     */
    public AMapLocationClientOption locationOption = null;
    private Marker myPositionMarker;
    private Circle circle = null;
    /**
     * Set only from successful location fixes; it stays null until the first fix, and route search
     * and camera fitting wait on it.
     */
    private LatLng myLatLng;//我的位置
    /**
     * Set once by showStation and never cleared, so later orders do not move the station marker.
     */
    private LatLng stationLatLng;//取车站点的位置
    private AMapLocation myLocation;//我的位置信息
    private RouteSearch routeSearch;
    private WalkRouteResult walkRouteResult;
    private WalkRouteOverlayBlue walkOverlay;
    private LatLngBounds routeBounds;
    /**
     * Route mode passed into the walk query; searchWalkRoute resets it to 0 before each search.
     */
    private int walkMode = 0;
    /**
     * Becomes true after the first walk result of any outcome, success or error, and then stops
     * location updates from re-fitting the camera or searching again.
     */
    private boolean routeSearched = false;
    private AlertDialog giveUpDialog;
    private LoadingDialog loadingDialog;
    private AlertDialog tipsDialog;
    private TextView knowButton;
    /**
     * Null until setOrder is called; refreshOrder and every action method do nothing while it is
     * null.
     */
    private OrderEntity order;
    private boolean pending;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The MapView found below lives in this layout, and mapView.onCreate must run before
        // initMap calls getMap on it.
        View view = inflater.inflate(R.layout.fm_not_opendoor, null);
        titleView = (CustomTitleView) view.findViewById(R.id.titleview);
        titleView.setOnBackPressedListener(new CustomTitleView.BackClickListener() {
            @Override
            public void onRetry() {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        toolbar = titleView.getToolbar();
        toolbar.setTitle("");
        ((BaseActivity) getActivity()).setSupportActionBar(toolbar);
        setHasOptionsMenu(true);
        scrollView = (ScrollView) view.findViewById(R.id.scrollview);
        mapContainer = (MapContainer) view.findViewById(R.id.rl_mapinfo_container);
        // Hands the scroll view to the map container so it can coordinate touch handling between
        // the map and the scrolling page.
        mapContainer.setScrollView(scrollView);
        takeCarAddrView = (TextView) view.findViewById(R.id.tv_takecar_addr);
        returnStationNameView = (TextView) view.findViewById(R.id.tv_returncar_station_name);
        useTimeView = (TextView) view.findViewById(R.id.tv_usetime);
        feeView = (TextView) view.findViewById(R.id.tv_fee);
        view.findViewById(R.id.layout_returncar).setOnClickListener(this);
        view.findViewById(R.id.btn_takecar).setOnClickListener(this);
        view.findViewById(R.id.btn_giveup_takecar).setOnClickListener(this);
        view.findViewById(R.id.btn_giveup_takecar).setOnClickListener(this);
        view.findViewById(R.id.layout_returncar_map).setOnClickListener(this);
        // getArguments must not be null here; the host activity is expected to always supply the
        // tips flag.
        if (getArguments().getBoolean(Act_TourDetail.keyShowRetalcarTips)) {
            showTipsDialog();
        }
        loadingDialog = new LoadingDialog(getActivity());
        mapView = (MapView) view.findViewById(R.id.layout_returncar_map);
        mapView.onCreate(savedInstanceState);
        initMap();
        return view;
    }

    private void initMap() {
        // Built first, since enabling the location layer below makes the map call activate.
        initLocationOption();
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setLocationSource(this);// 设置定位监听
            uiSettings = aMap.getUiSettings();
            uiSettings.setZoomControlsEnabled(false);//不要显示地图上的加减号
            uiSettings.setTiltGesturesEnabled(false);//禁止3d地图
            uiSettings.setMyLocationButtonEnabled(false);//地图上是否要显示回到定位点的按钮
            uiSettings.setRotateGesturesEnabled(false);//禁止revolve
            aMap.setOnMapClickListener(UnpaidTourFragment.this);
            aMap.setInfoWindowAdapter(this);
            // Enabling the location layer makes the map call activate on this fragment as its
            // LocationSource, which starts the location client.
            aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
            aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
            uiSettings = aMap.getUiSettings();
        }
        // Result callbacks for the asynchronous walk search come back to onWalkRouteSearched.
        routeSearch = new RouteSearch(getActivity());
        routeSearch.setRouteSearchListener(this);

    }

    private void initLocationOption() {
        locationOption = new AMapLocationClientOption();
        locationOption.setMockEnable(false);
        // 不强制刷新WIFI
        locationOption.setWifiActiveScan(false);

        // 开启定位缓存
        locationOption.setLocationCacheEnable(true);

        // 低功耗定位模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        // Requests a fix every 5000 ms, that is every 5 seconds, while the client runs.
        locationOption.setInterval(5000);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Renders whatever order setOrder stored before the view existed; if none has arrived yet,
        // refreshOrder does nothing.
        refreshOrder(order);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // Re-registering and re-enabling the layer makes the map call activate again after onPause
        // tore the client down.
        aMap.setLocationSource(this);
        aMap.setMyLocationEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // Stops and destroys the location client so no fixes arrive while the fragment is paused.
        deactivate();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // The timer is a field created with the fragment, so cancel is valid even if the tips
        // dialog was never shown.
        countDownTimer.cancel();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    /**
     * A null entity leaves all views unchanged, which covers onStart running before any order is
     * set.
     */
    private void refreshOrder(OrderEntity entity) {
        if (entity != null) {
            titleView.setCenterTitle(entity.getCarNumber());
            updateOrderView();
            takeCarAddrView.setText(entity.getPickUpStationName());
            returnStationNameView.setText(entity.getReturnStationAddress());
            useTimeView.setText(entity.getOffsetText());
            feeView.setText(entity.getCostText());
            // Marks the station only once; the first call may run before any location fix, and
            // onLocationChanged then fills in the camera fit and the route.
            showStation(entity.getPickUpRentalStation());
            if (getActivity() instanceof Act_TourDetail) {
                ((Act_TourDetail) getActivity()).hideLoading();
            }
        }
    }

    /**
     * If myLatLng is still null, the camera is not moved and searchWalkRoute returns without
     * searching; the first location fix later does both.
     */
    private void showStation(StationEntity entity) {
        //只在首次设置站点时标注站点并显示信息窗
        if (stationLatLng == null) {
            stationLatLng = new LatLng(entity.getLatitudeValue(), entity.getLongitudeValue());
            entity.bindMarker(aMap, R.drawable.ic_blue_dot);
            entity.getStationMarker().showInfoWindow();
            //调整bound
            if (myLatLng != null) {
                LatLngBounds bounds = new LatLngBounds.Builder().include(stationLatLng).include(myLatLng).build();
                aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150));
            }
            //计算到取车站点的步行路线
            searchWalkRoute(myLatLng, stationLatLng);
        }
    }

    /**
     * When the fragment is not visible the order is only stored, and onStart renders it later.
     */
    public void setOrder(OrderEntity order) {
        this.order = order;
        if (isVisible()) {
            refreshOrder(order);
        }
    }

    private void updateOrderView() {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_retalcar_notopendoor, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_servicecall:
                CommonUtils.showCallDialog(getActivity());
                break;
            case R.id.menu_findcar:
                findCar();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_returncar:
                //点击返回网点准备返回
                if (order != null) {
                    // Opens the station map in return mode with the order's return station.
                    startStationMap(order.isPickUpStationEnabled(), order.getReturnStationInfo(), true);
                }
                break;
            case R.id.btn_takecar:
                openDoor();
                break;
            case R.id.btn_giveup_takecar:
                showGiveUpDialog();
                break;
            default:
                break;
        }
    }

    private void showGiveUpDialog() {
        // Built lazily once and reused, so repeated taps show the same non-cancelable dialog; only
        // the positive button sends the cancel request.
        if (giveUpDialog == null) {
            giveUpDialog = new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.tips_giveup_takecar)
                    .setPositiveButton(R.string.tips_btn_sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            returnCar();
                        }
                    })
                    .setNegativeButton(R.string.tips_btn_cancel, null)
                    .setCancelable(false)
                    .create();
        }
        if (!giveUpDialog.isShowing()) {
            giveUpDialog.show();
        }
    }

    //FIND-CAR
    private void findCar() {
        if (order != null && getActivity() != null) {
            // getDialog supplies the shared loading dialog with a find-car message. Each callback
            // checks getActivity because the response can arrive after the fragment has been
            // detached.
            OrderApi.findCar(order.getOrderID(), new ApiCallback<BaseEntity>(BaseEntity.class) {
                @Override
                public Dialog getDialog() {
                    if (getActivity() == null) {
                        return null;
                    }
                    loadingDialog.setMessage(getActivity().getString(R.string.dialog_loading_find_car));
                    return loadingDialog;
                }

                @Override
                public void onError(int code, String msg) {
                    if (getActivity() != null) {
                        DialogUtils.showToast(getActivity(), msg);
                    }
                }

                @Override
                public void onEntity(BaseEntity entity) {
                    if (getActivity() != null) {
                        DialogUtils.showToast(getActivity(), R.string.toast_find_car_success);
                    }
                }


            });
        }
    }

    //进入站点列表或地图里选站或还车中间页
    private void startStationMap(boolean pickByStation, String stationID, boolean returnCar) {
        // Used in return mode from the return-station row and in pick mode from map clicks. The
        // order ID is added only for a return that is not picked by station, and isOriginPlace is
        // the reverse of returnCar.
        Intent intent = new Intent(getActivity(), Act_StationMap.class);
        intent.putExtra("stationID", stationID);
        if (!pickByStation && returnCar) {
            intent.putExtra("orderID", order.getOrderID());
        }
        intent.putExtra("isOriginPlace", !returnCar);
        intent.putExtra("title", getActivity().getResources().getString(returnCar ?
                R.string.title_remotemap : R.string.title_pickmap));
        startActivity(intent);
    }

    private void openDoor() {
        if (order != null && getActivity() != null) {
            // On success the host activity reloads the order, so the screen can switch to the
            // order's new state.
            OrderApi.openDoor(order.getOrderID(), new ApiCallback<BaseEntity>(BaseEntity.class) {
                @Override
                public Dialog getDialog() {
                    if (getActivity() == null) {
                        return null;
                    }
                    loadingDialog.setMessage(getActivity().getString(R.string.dialog_loading_open_door));
                    return loadingDialog;
                }

                @Override
                public void onError(int code, String msg) {
                    if (getActivity() != null) {
                        DialogUtils.showToast(getActivity(), msg);
                    }
                }

                @Override
                public void onEntity(BaseEntity entity) {
                    if (getActivity() != null) {
                        DialogUtils.showToast(getActivity(), R.string.toast_open_door_success);
                        if (getActivity() instanceof Act_TourDetail) {
                            ((Act_TourDetail) getActivity()).loadOrder();
                        }
                    }
                }
            });
            // Starts the GPS service right after the request is queued, without waiting for its
            // result.
            SendGPSService.start(getActivity(), "5");
        }
    }

    /**
     * Posts the cached user ID and the order ID as form parameters. On success it shows a toast
     * and asks the host activity to reload the order.
     */
    public void returnCar() {
        if (order != null && getActivity() != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("userID", CacheManager.getInstance().getUserID());
            params.put("orderID", order.getOrderID());
            NetworkClient.post("https://api.carshare.example/order/cancel_15", params, new ApiCallback<BaseEntity>(BaseEntity.class) {
                @Override
                public Dialog getDialog() {
                    if (getActivity() == null) {
                        return null;
                    }
                    loadingDialog.setMessage(getActivity().getString(R.string.dialog_loading_return_car));
                    return loadingDialog;
                }

                @Override
                public void onError(int code, String msg) {
                    if (getActivity() != null) {
                        DialogUtils.showToast(getActivity(), msg);
                    }
                }

                @Override
                public void onEntity(BaseEntity entity) {
                    if (getActivity() != null) {
                        DialogUtils.showToast(getActivity(), R.string.toast_return_car_success);
                        if (getActivity() instanceof Act_TourDetail) {
                            ((Act_TourDetail) getActivity()).loadOrder();
                        }
                    }
                }
            });
            // As in openDoor, the service starts as soon as the request is queued, whatever its
            // result turns out to be.
            SendGPSService.start(getActivity(), "7");
        }
    }


    private void showTipsDialog() {
        // A new view and button are inflated on each call, but the dialog keeps the view it was
        // first built with.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_rental_car_tips, null);
        knowButton = (TextView) view.findViewById(R.id.btn_iknow);
        knowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tipsDialog != null && tipsDialog.isShowing()) {
                    tipsDialog.dismiss();
                }
            }
        });
        if (tipsDialog == null) {
            tipsDialog = new AlertDialog.Builder(getActivity())
                    .setView(view)
                    .setCancelable(false)
                    .create();
        }
        if (!tipsDialog.isShowing()) {
            tipsDialog.show();
            // The countdown starts only when the dialog actually appears, so a dialog already
            // showing does not restart it.
            countDownTimer.start();
        }
    }

    /**
     * Runs for 5 seconds with 1-second ticks. Each tick shows the whole seconds left, truncated:
     * at 3400 ms remaining the label reads "(3s)".
     */
    private CountDownTimer countDownTimer = new CountDownTimer(5000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (getActivity() != null) {
                knowButton.setText(getActivity().getResources().getString(R.string.tips_btn_know) + "（" + millisUntilFinished / 1000 + "s）");
            }
        }

        @Override
        public void onFinish() {
            knowButton.setText(R.string.tips_btn_know);
            // Enables the button once the countdown ends, so the tips dialog can then be
            // dismissed.
            knowButton.setEnabled(true);
        }

    };

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // A null listener means deactivate has run, so late fixes are ignored. Error code 0 is the
        // location library's success code; other fixes are dropped.
        if (locationChangedListener != null && amapLocation != null) {
            if (amapLocation != null
                    && amapLocation.getErrorCode() == 0) {
                myLocation = amapLocation;
                myLatLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                // Draws this fragment's own marker and circle; the fix is not passed to the map's
                // listener.
                updateMyPosition(myLatLng);
                String city = amapLocation.getCity();
                // Stores the city name from every successful fix in the shared cache.
                CacheManager.getInstance().setCity(city);
                // Until a walk result arrives, each fix re-fits the camera to the user and the
                // station with 150 px padding.
                if (stationLatLng != null && !routeSearched) {
                    LatLngBounds bounds = new LatLngBounds.Builder().include(stationLatLng).include(myLatLng).build();
                    aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150));
                }
                if (!routeSearched) {
                    // Does nothing while stationLatLng is null; it can run on several fixes before
                    // the first result sets routeSearched.
                    searchWalkRoute(myLatLng, stationLatLng);
                }
            }
        }
    }

    private void updateMyPosition(LatLng myLatLng) {
        // The marker and its circle are created lazily on the first fix and then only moved.
        if (myPositionMarker == null) {
            MarkerOptions myPositionMarkerOption = new MarkerOptions().anchor(0.5f, 0.5f).draggable(true).period
                    (50);
            myPositionMarker = aMap.addMarker(myPositionMarkerOption);
            myPositionMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mypos));
            CircleOptions options = new CircleOptions()
                    .strokeWidth(1).strokeColor(getActivity().getResources().getColor(R.color.blue_login))
                    .fillColor(getActivity().getResources().getColor(R.color.user_fill_color))
                    .radius(500);
            circle = aMap.addCircle(options);
        }
        circle.setCenter(myLatLng);
        myPositionMarker.setPosition(myLatLng);
    }

    public void searchWalkRoute(LatLng myLatLng, LatLng stationLatLng) {
        // Needs both points; with either one null, no query is sent and nothing is reported back.
        if (myLatLng != null && stationLatLng != null) {
            RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(new LatLonPoint(myLatLng.latitude, myLatLng
                    .longitude),
                    new LatLonPoint(stationLatLng.latitude, stationLatLng.longitude));
            walkMode = 0;
            RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, walkMode);
            // Asynchronous: the result arrives later in onWalkRouteSearched.
            routeSearch.calculateWalkRouteAsyn(query);
        }
    }


    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        locationChangedListener = listener;
        if (locationClient == null) {
            locationClient = new AMapLocationClient(getActivity());
        }
        locationClient.setLocationListener(this);
        // 设置定位参数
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
            locationClient = null;
        }
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int errerCode) {
        if (errerCode == 0) {
            // A successful call with no paths shows the no-result toast instead of a route.
            if (walkRouteResult != null && walkRouteResult.getPaths() != null && walkRouteResult.getPaths().size() > 0) {
                this.walkRouteResult = walkRouteResult;
                // Only the first path is drawn.
                WalkPath walkPath = this.walkRouteResult.getPaths().get(0);
                List<WalkStep> walkSteps = walkPath.getSteps();
                // Both endpoints were non-null when the query was sent, so they seed a bounding
                // box. The loop widens it with the first polyline point of each step. For example,
                // with the user at (30.00, 120.00), the station at (30.01, 120.02) and a step
                // starting at (30.02, 120.01), the box spans 30.00 to 30.02 and 120.00 to 120.02.
                double la = Math.min(myLatLng.latitude, stationLatLng.latitude);
                double fla = Math.max(myLatLng.latitude, stationLatLng.latitude);
                double lo = Math.min(myLatLng.longitude, stationLatLng.longitude);
                double flo = Math.max(myLatLng.longitude, stationLatLng.longitude);
                for (WalkStep step : walkSteps) {
                    if (!step.getPolyline().isEmpty()) {
                        LatLonPoint latLonPoint = step.getPolyline().get(0);
                        la = Math.min(la, latLonPoint.getLatitude());
                        fla = Math.max(fla, latLonPoint.getLatitude());
                        lo = Math.min(lo, latLonPoint.getLongitude());
                        flo = Math.max(flo, latLonPoint.getLongitude());
                    }
                }
                routeBounds = new LatLngBounds.Builder()
                        .include(new LatLng(la, lo))
                        .include(new LatLng(fla, flo)).build();
                aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(routeBounds, 150));
                // Removes any earlier overlay so that only one route is ever drawn.
                if (walkOverlay != null) {
                    walkOverlay.removeFromMap();
                }
                walkOverlay = new WalkRouteOverlayBlue(
                        getActivity(), aMap, walkPath,
                        this.walkRouteResult.getStartPos(),
                        this.walkRouteResult.getTargetPos());
                walkOverlay.setNodeIconVisibility(false);
                walkOverlay.addToMap();
            } else {
                DialogUtils.showToast(getActivity(), R.string.tips_amap_no_result);
            }
        } else if (errerCode == 27) {
            DialogUtils.showToast(getActivity(), R.string.tips_amap_error_network);
        } else if (errerCode == 32) {
            DialogUtils.showToast(getActivity(), R.string.tips_amap_error_key);
        } else {
            DialogUtils.showToast(getActivity(), R.string.tips_amap_error_other);
        }
        // Set even after errors, so a failed search is not retried by later location fixes.
        routeSearched = true;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        View infoWindow = getActivity().getLayoutInflater().inflate(R.layout.map_bubble_getcarstation, null);
        fillInfoWindow(marker, infoWindow);
        return infoWindow;
    }

    @Override
    public View getInfoContents(Marker marker) {
        View infoWindow = getActivity().getLayoutInflater().inflate(R.layout.map_bubble_getcarstation, null);
        fillInfoWindow(marker, infoWindow);
        return infoWindow;
    }

    private void fillInfoWindow(Marker marker, View infoWindow) {
        TextView tv_station_name = (TextView) infoWindow.findViewById(R.id.tv_station_name);
        // Markers without a StationEntity object keep the layout's default text.
        if (marker.getObject() instanceof StationEntity) {
            tv_station_name.setText(((StationEntity) marker.getObject()).getName());
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        //地图上任意位置都表示修改接车点。
        if (order != null) {
            // Opens the station map in pick mode with the current pick-up station; no order ID is
            // sent in this mode.
            startStationMap(order.isPickUpStationEnabled(), order.getPickUpStationInfo(), false);
        }
    }

}
