/*
 * Shows a map that follows the user's location, with the MapView sent the activity's create,
 * resume, pause, save and destroy calls. The activity acts as the map's LocationSource: onRetry
 * builds the location option, then enabling the location layer lets the map call activate, which
 * starts a location client that reports to onLocationChanged. Each successful fix moves or creates
 * the position marker, stores the city and animates the camera to that point. onPause calls
 * deactivate, which stops the client and destroys it.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.os.Bundle;
import android.view.View;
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
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.ui.BaseActivity;

/**
 * 停车站点
 *
 */
public class ParkingStationActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener, AMap.InfoWindowAdapter, AMap.OnCameraChangeListener, AMap.OnMapClickListener, AMap.OnMapLoadedListener, AMap.OnMarkerClickListener, LocationSource {
	
	private TextView titleView;
	private ImageView backButton;
	private ImageView locateButton;
	
	private MapView mapView;
	/**
	 * Null until the first onRetry, which uses that null to run map setup only once.
	 */
	private AMap aMap;
	
	// 位置图标
	private OnLocationChangedListener locationListener;
	
	/**
	 * Created on the first valid fix and only moved after that.
	 */
	private Marker myPositionMarker;
	private Marker stationMarker;
	private Marker dropMarker;
	
	private String city;

	/**
	 * Null whenever updates are stopped; activate creates it and deactivate destroys it.
	 */
	public AMapLocationClient locationClient = null;
	/**
	 * Replaced with a fresh option on each onRetry.
	 */
	public AMapLocationClientOption locationOption = null;
	
	private boolean isLocating = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_parkingstation);
		
		mapView = (MapView) findViewById(R.id.mapview);
		// The saved state goes to the MapView before onRetry first touches the map.
		mapView.onCreate(savedInstanceState);
		
		initViews();
		onRetry();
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
		// Location updates stop and the client is destroyed whenever the activity leaves the
		// foreground.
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
	
	private void onRetry() {
		// The location option is rebuilt on every call, and built first, since enabling the location
		// layer below makes the map call activate. Map setup runs only once.
		initLocationOption();
		if (aMap == null) {
			
			aMap = mapView.getMap();
			
			UiSettings settings = aMap.getUiSettings();
			// With tilt and rotate gestures off, the camera stays flat and north-up, matching the
			// 0 tilt and bearing used when it moves.
			settings.setZoomControlsEnabled(false);
			settings.setTiltGesturesEnabled(false);
			settings.setMyLocationButtonEnabled(false);
			settings.setRotateGesturesEnabled(false);
			
			aMap.setOnCameraChangeListener(this);
			aMap.setOnMapLoadedListener(this);
			aMap.setOnMarkerClickListener(this);
			aMap.setInfoWindowAdapter(this);
			aMap.setLocationSource(this); // 设置定位监听
			aMap.setOnMapClickListener(this);
			// 设置是否显示定位蓝点
			aMap.setMyLocationEnabled(true); 
			aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
			
			// Draws a filled circle with no outline and a radius of 3,400,000 m around the fixed
			// centre shown, in the map_masking_bg color.
			aMap.addCircle(new CircleOptions()
					.center(new LatLng(34.259458,108.947001))
					.strokeWidth(0)
					.radius(3400000)
					.fillColor(getResources().getColor(R.color.map_masking_bg)));
		}
	}
	
	private void initViews() {
		
		titleView = (TextView) findViewById(R.id.top_title_title);
		backButton = (ImageView) findViewById(R.id.top_title_back);
		
		titleView.setText(R.string.title_parking);
		backButton.setOnClickListener(this);
		
		locateButton = (ImageView) findViewById(R.id.iv_locate);
		locateButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled, and it finishes the activity.
		switch (v.getId()) {
		case R.id.top_title_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCameraChange(CameraPosition arg0) {}

	@Override
	public void onCameraChangeFinish(CameraPosition arg0) {}

	@Override
	public void onMapLoaded() {}
	
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// A fix is dropped when no listener is set, meaning activate has not run or deactivate
		// has, and when its error code is not 0.
		if (locationListener != null &&  aLocation != null && aLocation != null && aLocation.getErrorCode() == 0){
			
			// LatLng takes latitude first, then longitude.
			LatLng position = new LatLng(aLocation.getLatitude(), aLocation.getLongitude());
			
			if(null != myPositionMarker)
				myPositionMarker.setPosition(position);
			else addMyPositionMarker(position);
			
			city = aLocation.getCity();
			// With the 5,000 ms interval, the camera is pulled back to the user on each fix, about
			// every five seconds.
			moveCameraTo(position);
        }
	}
	
	/** 移动视野 */
	private void moveCameraTo(LatLng position) {
		// Zoom 16, tilt 0, bearing 0.
		CameraUpdate cu = CameraUpdateFactory.newCameraPosition(new CameraPosition(position, 16, 0, 0));
		aMap.animateCamera(cu);
	}
	
	/** 添加我的位置图标 */
	private void addMyPositionMarker(LatLng position) {
		
		MarkerOptions positionMarkerOptions = new MarkerOptions().position(position)
				.anchor(0.5f, 0.5f)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mypos));
		myPositionMarker = aMap.addMarker(positionMarkerOptions);
	}
	
	@Override
	public View getInfoWindow(Marker marker) {
		// Because this returns a view, the map uses it as the whole window frame and does not
		// consult getInfoContents below.
		View infoWindow = getLayoutInflater().inflate(R.layout.parkstation_item, null);
		fillInfoWindow(marker, infoWindow);
		return infoWindow;
	}

	@Override
	public View getInfoContents(Marker marker) {
		View infoContent = getLayoutInflater().inflate(R.layout.parkstation_item, null);
		fillInfoWindow(marker, infoContent);
		return infoContent;
	}
	
	private void fillInfoWindow(Marker marker, View parent) {
		TextView stationNameView = (TextView) parent.findViewById(R.id.tv_station_name);
		TextView stationAddressView = (TextView) parent.findViewById(R.id.tv_station_address);
		TextView distanceView = (TextView) parent.findViewById(R.id.tv_distance);
		TextView parkingPriceView = (TextView) parent.findViewById(R.id.tv_parking_price);
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// The listener is kept so later fixes can be delivered; a client is created only when none
		// exists.
		locationListener = listener;
		if (locationClient == null) {
            // The application context keeps the client from holding this activity.
            locationClient = new AMapLocationClient(getApplicationContext());
        }
        locationClient.setLocationListener(this);
        // Uses whichever option initLocationOption built last.
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
	}

	@Override
	public void deactivate() {
		// Cleared first, so onLocationChanged ignores any fix that arrives during shutdown.
		locationListener = null;
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.unRegisterLocationListener(this);
        	locationClient.onDestroy();
        	// Nulling the client makes the next activate build a new one.
        	locationClient = null;
        }
	}

	@Override
	public void onMapClick(LatLng arg0) {}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false keeps the map's default handling of the tap.
		return false;
	}
	
	/**
	 * 初始化定位
	 */
	private void initLocationOption(){
		// No mock locations, no active Wi-Fi scan, cached results allowed, battery-saving mode,
		// and one fix every 5,000 ms.
		locationOption = new AMapLocationClientOption();
		locationOption.setMockEnable(false);
		locationOption.setWifiActiveScan(false);
		locationOption.setLocationCacheEnable(true);
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
		locationOption.setInterval(5000);
	}
	
}
