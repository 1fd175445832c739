/*
 * Shows an AMap map for parking stations and follows the device's position on it. onCreate hands
 * the saved state to the MapView before initMap fetches the AMap from it, and the lifecycle
 * callbacks forward to the MapView. Acting as its own LocationSource, the activity starts location
 * requests when the map calls activate and stops them in deactivate, which onPause also calls.
 * Each successful fix moves a single position marker and animates the camera there. Marker info
 * windows are inflated from the parkstation_item layout.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnCameraChangeListener;
import com.amap.api.maps.AMap.OnMapClickListener;
import com.amap.api.maps.AMap.OnMapLoadedListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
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
 * 停车站地图
 *
 */
public class Act_ParkingStationMap extends BaseActivity implements
		OnClickListener, OnCameraChangeListener, OnMapLoadedListener,
		InfoWindowAdapter, OnMarkerClickListener, LocationSource,
		AMapLocationListener,OnMapClickListener {

	private TextView tv_title;
	private ImageView iv_back;
	private MapView view_map;
	private Marker searchResultMarker;
	private AMap aMap;
	/**
	 * Created on the first successful fix and then moved on later fixes, so at most one position
	 * marker is added.
	 */
	private Marker mMyposMarker;

	private ImageView iv_locate;
	/**
	 * Overwritten with the city of each successful fix.
	 */
	private String city;
	private Marker infoWindowMarker;
	private boolean isMarkerClick = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_parkingstation);
		view_map = (MapView) findViewById(R.id.mapview);
		// The MapView must get onCreate with the saved state before initMap calls getMap on it,
		// which is why this comes before initMap.
		view_map.onCreate(savedInstanceState);
		initViews();
		initMap();
	}

	@Override
	protected void onResume() {
		super.onResume();
		view_map.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		view_map.onPause();
		// Stops location updates and destroys the location manager while the activity is paused.
		// The manager field is set back to null there, so a later activate builds a new one.
		deactivate();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		view_map.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		view_map.onDestroy();
	}

	private void initMap() {
		// The guard keeps the listeners and the circle from being added twice if this runs again
		// with a map already set.
		if (aMap == null) {
			aMap = view_map.getMap();
			UiSettings mUiSettings = aMap.getUiSettings();
			mUiSettings.setZoomControlsEnabled(false);
			mUiSettings.setTiltGesturesEnabled(false);
			mUiSettings.setMyLocationButtonEnabled(false);
			mUiSettings.setRotateGesturesEnabled(false);
			aMap.setOnCameraChangeListener(this);
			aMap.setOnMapLoadedListener(this);
			aMap.setOnMarkerClickListener(this);
			aMap.setInfoWindowAdapter(this);
			aMap.setLocationSource(this);
			aMap.setOnMapClickListener(this);
			// Turning on my-location makes the map call activate on this activity, since it was
			// registered as the LocationSource just above.
			aMap.setMyLocationEnabled(true);
			aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
			// Draws a filled circle with no outline, centred at the given coordinate with a radius
			// of 3,400,000 metres. Its colour comes from map_masking_bg, so it tints a very wide
			// area of the map.
			CircleOptions circleOptions = new CircleOptions();
			circleOptions.center(new LatLng(34.259458, 108.947001));
			circleOptions.strokeWidth(0);
			circleOptions.radius(3400000.0);
			circleOptions.fillColor(getResources().getColor(
					R.color.map_masking_bg));
			aMap.addCircle(circleOptions);
		}
	}

	private void initViews() {
		tv_title = (TextView) findViewById(R.id.top_title_title);
		iv_back = (ImageView) findViewById(R.id.top_title_back);
		tv_title.setText(R.string.title_parking);
		iv_back.setOnClickListener(this);
		iv_locate = (ImageView) findViewById(R.id.iv_locate);
		iv_locate.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back button is acted on; it closes the activity.
		switch (v.getId()) {
		case R.id.top_title_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onMapLoaded() {
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {

	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {

	}

	@Override
	public View getInfoContents(Marker marker) {
		View infoContent = getLayoutInflater().inflate(
				R.layout.parkstation_item, null);
		render(marker, infoContent);
		return infoContent;
	}

	/**
	 * Looks up the name, address, distance and price text views inside the inflated item view for
	 * the given marker.
	 */
	private void render(Marker marker, View view) {
		TextView tv_station_name = (TextView) view
				.findViewById(R.id.tv_station_name);
		TextView tv_station_address = (TextView) view
				.findViewById(R.id.tv_station_address);
		TextView tv_distance = (TextView) view.findViewById(R.id.tv_distance);
		TextView tv_parking_price = (TextView) view
				.findViewById(R.id.tv_parking_price);
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View infoContent = getLayoutInflater().inflate(
				R.layout.parkstation_item, null);
		render(marker, infoContent);
		return infoContent;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false lets the map run its default marker-click handling instead of consuming
		// the event.
		return false;
	}

	/**
	 * Created in activate and released and cleared in deactivate. It is non-null only while
	 * location updates are running.
	 */
	private LocationManagerProxy mAMapLocationManager;
	/**
	 * The map's callback, handed over in activate. Null means location is inactive, and
	 * onLocationChanged then ignores fixes.
	 */
	private OnLocationChangedListener mListener;

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null
					&& amapLocation.getAMapException().getErrorCode() == 0) {
				LatLng mylocation = new LatLng(amapLocation.getLatitude(),
						amapLocation.getLongitude());
				if (mMyposMarker != null) {
					mMyposMarker.setPosition(mylocation);
				} else {
					createMyPointMarker(mylocation);
				}
				city = amapLocation.getCity();
				changeCamera(mylocation);
			}
		}
	}

	private void changeCamera(LatLng latlng) {
		CameraUpdate update = CameraUpdateFactory
				.newCameraPosition(new CameraPosition(latlng, 16, 0, 0));
		aMap.animateCamera(update);
	}

	private void createMyPointMarker(LatLng latlng) {
		mMyposMarker = aMap.addMarker(new MarkerOptions().position(latlng)
				.anchor((float) 0.5, (float) 0.5)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mypos)));
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void activate(OnLocationChangedListener onLocationChangedListener) {
		mListener = onLocationChangedListener;
		// Only the first activate creates the manager and requests data. Later calls while it
		// exists just replace mListener.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			// Requests "lbs" location data at most every 5000 ms and 10 m, with this activity
			// receiving the fixes.
			mAMapLocationManager.requestLocationData(
					"lbs", 5000, 10, this);
		}
	}

	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		// Cleared even when it was already null, so the next activate always starts a fresh
		// request.
		mAMapLocationManager = null;
	}

	@Override
	public void onMapClick(LatLng latLng) {

	}
}
