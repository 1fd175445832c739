/*
 * Shows one rental station on an AMap map, together with the device's position and a walking route
 * from that position to the station. onCreate sets up the map and views, then posts the stationID
 * extra from the launching intent to the server. The reply fills in the address, a horizontal
 * strip of station photos and the destination point. Location fixes arrive through the
 * LocationSource and AMapLocationListener pair; onPause switches them off through deactivate. The
 * start point from a fix and the end point from the server are shared fields. Either side may call
 * searchRouteResult, which runs only once both exist, and onWalkRouteSearched draws the first path
 * returned.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.bumptech.glide.Glide;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.RentalCarEntity;
import com.ralsatia.ralsatia.bean.StationEntity;
import com.ralsatia.ralsatia.network.HttpRequestManager;
import com.ralsatia.ralsatia.network.NetworkCallBack;
import com.ralsatia.ralsatia.ui.BaseActivity;
import com.ralsatia.ralsatia.ui.dialog.LoadingDialog;
import com.ralsatia.ralsatia.util.DensityUtils;
import com.ralsatia.ralsatia.utils.DialogToastUtils;
import com.ralsatia.ralsatia.view.ImageHorizontalScrollView;
import com.ralsatia.ralsatia.view.WalkRouteOverlayMyPos;

import java.util.HashMap;

public class MapRentsiteActivity extends BaseActivity implements
        LocationSource, AMapLocationListener, View.OnClickListener,
        RouteSearch.OnRouteSearchListener {

    private RouteSearch routeSearch;
    /**
     * Set by each successful location fix; null until the first one arrives.
     */
    private LatLonPoint startPoint = null; // 起点

    /**
     * Set from the station data in addMarker; null until the server replies.
     */
    private LatLonPoint endPoint = null; // 终点

    /**
     * Passed as the mode of every WalkRouteQuery.
     */
    private int walkMode = 0; //步行默认

    private AMap aMap;
    private MapView mapView;
    private UiSettings mUiSettings;
    private LocationSource.OnLocationChangedListener mListener;
    private LocationManagerProxy mAMapLocationManager;
    private int screenWidth;

    /** view */
    private ImageView locateView;
    private TextView addressView;

    // ==== 控件 ========
    private ImageHorizontalScrollView scrollView;
    private LinearLayout imageContainerView;
    private TextView topTitleView;
    private ImageView topBackView;

    // ====etc=========
    private LoadingDialog loadingView;

    // ==== 自定义 ======

    private LatLng latLng;// 本地地点
    private LatLng markerpos;// 目的地址
    private Marker marker; // 图标
    private WalkRouteResult walkRouteResult;
    private WalkRouteOverlayMyPos walkRouteOverlay;
    /**
     * These start in dp and are converted to pixels in initViews. setData and addImageAndSwitcher
     * use the pixel values, so initViews must run before data arrives.
     */
    private int imageWidth = 120;
    private int imagerightmargin = 5;
    /**
     * Replaced by the number of station images in setData.
     */
    private int imagecount = 1;
    private int offset;// 图片偏移量
    private int currentSelect = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rentsite_map);
        mapView = (MapView) findViewById(R.id.map);
        // MapView needs its lifecycle calls forwarded, and onCreate must reach it before initMap
        // calls getMap.
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        initMap();
        initViews();
        // getData runs last, so the loading dialog and the converted sizes from initViews already
        // exist when the reply is handled.
        getData();
    }

    /**
     * 获取数据
     */
    private void getData() {
        String url = "http://carshare.example/api/station/getLatlngImage";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("stationID", getIntent().getStringExtra("stationID"));

        HttpRequestManager.postRequest(url, params,
                new NetworkCallBack<RentalCarEntity>(RentalCarEntity.class) {

                    @Override
                    public void doSuccess(RentalCarEntity entity) {
                        setData(entity.getRentalStation());
                    }

                    @Override
                    public void doFailure(String msg) {
                        DialogToastUtils.showToast(MapRentsiteActivity.this, msg);
                    }

                    @Override
                    public Dialog getDialog() {
                        // Hands the loading dialog created in initViews to the callback.
                        return loadingView;
                    }

                });
    }

    private void setData(StationEntity data) {
        // 得到图片数量
        imagecount = data.getImages().size();
        // The amount by which the image strip is wider than the screen, averaged per image. At
        // density 2 each slot is 240 + 10 px, so 3 images on a 720 px screen give (750 - 720) / 3
        // = 10. The result is negative when the strip is narrower than the screen, and 0 with no
        // images, which avoids dividing by zero.
        offset = imagecount > 0
                ? ((imagerightmargin + imageWidth) * imagecount - screenWidth) / imagecount
                : 0;

        addressView.setText(data.getStreet());

        // Images are added before addMarker, which may start the route search.
        addImageAndSwitcher(data);
        addMarker(data);
    }

    /**
     * 记录目的地，调整视野并规划步行路线。
     */
    private void addMarker(StationEntity data) {
        markerpos = new LatLng(data.getLatitudeValue(), data.getLongitudeValue());
        endPoint = new LatLonPoint(data.getLatitudeValue(), data.getLongitudeValue());
        // The camera is fitted to both points only once a fix exists; otherwise the location
        // callback does it later. 150 is the padding passed to newLatLngBounds.
        if (latLng != null) {
            LatLngBounds bounds = new LatLngBounds.Builder()
                    .include(markerpos).include(latLng).build();
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150));
        }
        // Does nothing if no fix has arrived yet; the next fix repeats the search.
        searchRouteResult(startPoint, endPoint);
    }

    /**
     * 初始化Map
     */
    private void initMap() {
        // The map and its settings are configured only once, while routeSearch is recreated on
        // every call.
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setLocationSource(this);// 设置定位监听
            aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
            aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
            aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
            mUiSettings = aMap.getUiSettings();
            mUiSettings.setZoomControlsEnabled(false);// 设置地图默认的缩放按钮是否显示
            // This final setting leaves the built-in location button hidden.
            mUiSettings.setMyLocationButtonEnabled(false);
        }
        // The activity itself receives walk results in onWalkRouteSearched.
        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
    }

    /**
     * 初始化Views
     */
    private void initViews() {
        loadingView = new LoadingDialog(this);

        topTitleView = (TextView) findViewById(R.id.top_title_title);
        topBackView = (ImageView) findViewById(R.id.top_title_back);
        topTitleView.setText("租赁地图");
        topBackView.setOnClickListener(this);

        scrollView = (ImageHorizontalScrollView) findViewById(R.id.image_scrollview);
        imageContainerView = (LinearLayout) findViewById(R.id.image_container);
        addressView = (TextView) findViewById(R.id.rentsitemap_address);
        locateView = (ImageView) findViewById(R.id.rentsitemap_locate);
        locateView.setOnClickListener(this);

        // 获得屏幕宽度
        screenWidth = DensityUtils.getScreenWidth(this);
        // Converts the dp defaults to pixels using display density; for example, 120 dp becomes
        // 360 px at density 3.
        imageWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, imageWidth, getResources()
                        .getDisplayMetrics());
        imagerightmargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, imagerightmargin, getResources()
                        .getDisplayMetrics());
    }

    private void addImageAndSwitcher(StationEntity data) {
        // 图片布局参数
        LinearLayout.LayoutParams imagelp = new LinearLayout.LayoutParams(imageWidth,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Each image gets the converted right margin, which matches the slot width used in the
        // offset formula.
        imagelp.setMargins(0, 0, imagerightmargin, 0);
        // 圆点布局参数
        LinearLayout.LayoutParams switchlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        switchlp.setMargins(0, 0, imagerightmargin, 0);
        // Bounded by both imagecount and the list size, so the loop stops at the shorter of the
        // two.
        for (int i = 0; i < imagecount && i < data.getImages().size(); i++) {
            // 添加图片
            ImageView image = new ImageView(this);
            image.setLayoutParams(imagelp);
            // A default picture shows until Glide replaces it with the image at the
            // server-relative path.
            image.setImageResource(R.drawable.car_default);
            Glide.with(this).load("http://carshare.example" + data.getImages().get(i))
                    .into(image);
            // The index is copied into a final local for the click listener. The pager receives it
            // as pos, together with the full-size image list.
            final int j = i;
            image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MapRentsiteActivity.this,
                            Act_ImagesPager.class);
                    intent.putExtra("pos", j);
                    intent.putStringArrayListExtra("images",
                            data.getBigImages());
                    startActivity(intent);
                }
            });
            imageContainerView.addView(image);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_title_back:
                finish();
                break;
        }
    }

    /************************************ 父类方法 ********************************************/
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Location updates stop while paused, because deactivate releases the location manager.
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

    /************************************ 实现AMap类方法 ********************************************/
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    // ========= AMapLocationListener ====================
    /**
     * 实现定位回调
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // A fix is used only while a listener is registered and its error code is 0. Then the
        // map's location layer, latLng and startPoint are updated.
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null
                    && amapLocation.getAMapException().getErrorCode() == 0) {
                mListener.onLocationChanged(amapLocation);
                latLng = new LatLng(amapLocation.getLatitude(),
                        amapLocation.getLongitude());
                startPoint=new LatLonPoint(amapLocation.getLatitude(), amapLocation.getLongitude());
                if (marker != null) {
                    marker.destroy();
                }
                // If the station is already known, the camera frames both points. The route is
                // then searched again from the new position, so each fix redraws it.
                if (markerpos != null) {
                    LatLngBounds bounds = new LatLngBounds.Builder()
                            .include(markerpos).include(latLng).build();
                    aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,
                            150));
                }
                searchRouteResult(startPoint, endPoint);

            }
        }
    }

    /**
     * 定位激活
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        mListener = listener;
        // The manager is created once per activation; repeated activate calls only replace the
        // listener. Updates are requested from the "lbs" provider with a 60 s interval and a 10 m
        // distance.
        if (mAMapLocationManager == null) {
            mAMapLocationManager = LocationManagerProxy
                    .getInstance(MapRentsiteActivity.this);
            /*
             * 参数依次为定位provider、时间间隔（毫秒）、距离间隔（米）和定位监听者
             */
            mAMapLocationManager.requestLocationData("lbs",
                    60 * 1000, 10, this);
        }

    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Clearing mListener first makes onLocationChanged ignore any late fix.
        mListener = null;
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(this);
            mAMapLocationManager.destroy();
        }
        mAMapLocationManager = null;
    }

    @Override
    public void onBusRouteSearched(BusRouteResult result, int rCode) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int rCode) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int rCode) {

        // Code 0 with at least one path draws a route, and code 0 with no paths shows no_result.
        // Codes 27 and 32 show the network and key error messages; any other code shows the
        // generic one.
        if (rCode == 0) {
            if (result != null && result.getPaths() != null
                    && result.getPaths().size() > 0) {
                walkRouteResult = result;
                WalkPath walkPath = walkRouteResult.getPaths().get(0);
                // The previous overlay is removed so only the latest route stays on the map.
                if (walkRouteOverlay != null) {
                    walkRouteOverlay.removeFromMap();
                }
                walkRouteOverlay = new WalkRouteOverlayMyPos(this, aMap,
                        walkPath, walkRouteResult.getStartPos(),
                        walkRouteResult.getTargetPos());

                // Node icons are hidden, the path is drawn, and the camera zooms to the route's
                // extent, replacing any earlier bounds framing.
                walkRouteOverlay.removeFromMap();
                walkRouteOverlay.setNodeIconVisibility(false);
                walkRouteOverlay.addToMap();
                walkRouteOverlay.zoomToSpan();
            } else {
                DialogToastUtils.showToast(this, R.string.no_result);
            }
        } else if (rCode == 27) {
            DialogToastUtils.showToast(this, R.string.error_network);
        } else if (rCode == 32) {
            DialogToastUtils.showToast(this, R.string.error_key);
        } else {
            DialogToastUtils.showToast(this, R.string.error_other);
        }
    }


    public void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint) {
        // Returns silently until both a location fix and the station position exist.
        if (startPoint == null || endPoint == null) {
            return;
        }
        final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
        RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, walkMode);

        // The result arrives asynchronously in onWalkRouteSearched.
        routeSearch.calculateWalkRouteAsyn(query);
    }


}
