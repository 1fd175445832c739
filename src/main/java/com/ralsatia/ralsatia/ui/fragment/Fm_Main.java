/*
 * Shows a map of rental stations near the user, with a bottom panel for the selected station that
 * holds either a pager of usable cars or a remind control. When the map loads, and whenever the
 * camera settles after a move that did not come from a marker tap, the visible bounds are stored
 * and sent to the station list request. The reply rebuilds the station markers and reselects a
 * station pending from search or a push remind, or else the current one. The selected station
 * lives in infoWindowMarker, and showInfoWindow and hideInfoWindow keep its highlight, info window
 * and bottom panel in step. Location fixes arrive through the activate/deactivate pair tied to
 * onResume/onPause, and remind calls store their reply in mRemindEntity and refresh the panel.
 */
package com.ralsatia.ralsatia.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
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
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.LocationSource.OnLocationChangedListener;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.VisibleRegion;
import com.bumptech.glide.Glide;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.adapter.CarPagerAdapter;
import com.ralsatia.ralsatia.bean.RemindListEntity;
import com.ralsatia.ralsatia.bean.RentalCarEntity;
import com.ralsatia.ralsatia.bean.RentalCarListEntity;
import com.ralsatia.ralsatia.bean.StationEntity;
import com.ralsatia.ralsatia.bean.StationsListEntity;
import com.ralsatia.ralsatia.bean.UserInfoEntity;
import com.ralsatia.ralsatia.control.JumpControl;
import com.ralsatia.ralsatia.network.BaseEntity;
import com.ralsatia.ralsatia.network.HttpRequestManager;
import com.ralsatia.ralsatia.network.NetworkCallBack;
import com.ralsatia.ralsatia.ui.BaseFragment;
import com.ralsatia.ralsatia.ui.activity.Act_PersonCenter;
import com.ralsatia.ralsatia.ui.activity.Act_Search;
import com.ralsatia.ralsatia.ui.activity.Act_SelectReturnStationMap;
import com.ralsatia.ralsatia.ui.activity.Act_Web;
import com.ralsatia.ralsatia.ui.dialog.PriceDetailDialog;
import com.ralsatia.ralsatia.glide.RoundedBitmapTransformation;
import com.ralsatia.ralsatia.util.CommonUtils;
import com.ralsatia.ralsatia.util.DialogUtils;
import com.ralsatia.ralsatia.utils.AccountManager;
import com.ralsatia.ralsatia.utils.DialogToastUtils;
import com.ralsatia.ralsatia.view.CarRemindsView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own click, camera, map-load, marker, info-window, location-source and location
 * listener; initMap registers it with the map for the map-side roles.
 */
public class Fm_Main extends BaseFragment implements OnClickListener, OnCameraChangeListener, OnMapLoadedListener,
		CarRemindsView.OnRemindBtnClickListener, InfoWindowAdapter, OnMarkerClickListener, LocationSource,
		AMapLocationListener, OnMapClickListener {

	/**
	 * Zoom used when centring on the first location fix and on a place picked in search; other
	 * camera moves keep the current zoom.
	 */
	public static final float INIT_MAP_ZOOMLEVE = 15.2f;

	private View rootView;
	private ImageView topHeadView;
	private ImageView locateView;
	private EditText searchView;
	private MapView mapView;
	private View btnAd;
	private TextView tv_tips;

	private AMap aMap;
	private UiSettings mUiSettings;
	/**
	 * Bounds of the visible region from the last map load or camera finish; getRentList sends each
	 * as a string built by concatenation, so 39.9 is sent as "39.9".
	 */
	private double maxlat;
	private double maxlng;
	private double minlat;
	private double minlng;
	/**
	 * Marker of the selected station, or null when nothing is selected; its getObject() is cast to
	 * StationEntity without a check in several methods.
	 */
	private Marker infoWindowMarker;
	/**
	 * Marker for a place picked in search; created lazily in onActivityResult and destroyed and
	 * nulled by hideSearchResult.
	 */
	private Marker searchResultMarker;
	/**
	 * Own-position marker, created at (0,0) in initViews and moved by each good location fix.
	 */
	private Marker myposMarker;

	/**
	 * Listener handed in by the map through activate and cleared by deactivate; location fixes are
	 * ignored while it is null.
	 */
	private OnLocationChangedListener mListener;
	/**
	 * Created in activate only while null, and destroyed and nulled in deactivate, so each
	 * resume/pause pair starts and stops one request.
	 */
	private LocationManagerProxy mAMapLocationManager;
	/**
	 * Last good location fix; null before the first one, which leaves distance text empty and
	 * makes the locate button skip its camera move.
	 */
	private LatLng myPos;
	/**
	 * Default city passed to the person center and search screens until a fix replaces it with the
	 * fix's city.
	 */
	private String city = "北京";

	/**
	 * Becomes true once the first fix has centred the camera, so later fixes only move the
	 * own-position marker.
	 */
	private boolean islocated = false;

	/**
	 * Set by onMarkerClick before it animates the camera, so the next camera finish skips the
	 * station reload; every camera finish clears it.
	 */
	private boolean isMarkerClick = false;
	/**
	 * Stations currently on the map as returned by updateStationMarkers, handed back into the next
	 * update and searched by getStationByStationId.
	 */
	private ArrayList<StationEntity> mStationInMapList;

	public interface OnAdClickListner {
		void onAdClick();
	}

	/**
	 * Optional; the ad button click calls it only when it is set.
	 */
	public OnAdClickListner mAdClickListener;

	/**
	 * Station ID chosen in search, kept pending until a station reload contains that station and
	 * it gets selected.
	 */
	private String searchStationId;

	private CarRemindsView view_carRemind;

	/**
	 * Reloaded from AccountManager in initViews, updateTips and setUserPortrit; the use-car click
	 * reads canFreeCancelCount from it.
	 */
	private UserInfoEntity.User mUser = null;

	private ViewPager vp_carinfo;
	private CarPagerAdapter mCarinfoAdapter;
	/**
	 * Index of the car page last selected; restored when the car pager is rebuilt and reset to 0
	 * when the selection is hidden.
	 */
	private int vpPosition = 0;

	/**
	 * One holder reused by every remind-time dialog; the confirm handler reads the choice from the
	 * radio group it inflated last.
	 */
	private RemindTimeRadioGroup mRemindTimeRadioGroup = new RemindTimeRadioGroup();

	/**
	 * Keeps the inflated radio group so the chosen time can be read when the dialog's confirm
	 * button is pressed.
	 */
	class RemindTimeRadioGroup {
		RadioGroup mRadioGroup;
		View mLayout;

		/**
		 * Inflates a fresh layout on each call with the first button checked, which getChooseTime
		 * maps to 30.
		 */
		public View getRemindTimeRadioGroup(Context context) {
			mLayout = LayoutInflater.from(context).inflate(R.layout.dialog_reminder_time, null);
			mRadioGroup = (RadioGroup) mLayout.findViewById(R.id.radio_group);
			mRadioGroup.check(R.id.radio_first);
			return mLayout;
		}

		// remind time in minutes for the checked radio button
		public int getChooseTime() {
			int checkid = mRadioGroup.getCheckedRadioButtonId();
			// For example radio_third gives 60; any other id, including -1 when nothing is
			// checked, gives 30.
			return checkid == R.id.radio_second ? 45 : (checkid == R.id.radio_third ? 60 : 30);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The MapView has to get onCreate with the saved state before initMap calls getMap, and
		// initViews adds a marker, so it needs aMap set first.
		rootView = inflater.inflate(R.layout.main_fragment, container, false);
		mapView = (MapView) rootView.findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		initMap();
		initViews();

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Does nothing; the two-argument overload is the one that acts.
	 */
	public void refreshData() {
	}

	/**
	 * Stores the pushed station ID and moves the camera there; the reload after the camera
	 * finishes selects that station through showInfoWindowByPushRemind.
	 */
	public void refreshData(String stationId, LatLng latLng) {
		pushRemindStationId = stationId;
		changeCamera(latLng);
	}

	private void initMap() {
		// Setup and listener registration run only while aMap is still null.
		if (aMap == null) {
			aMap = mapView.getMap();
			mUiSettings = aMap.getUiSettings();
			mUiSettings.setZoomControlsEnabled(false);
			mUiSettings.setTiltGesturesEnabled(false);
			mUiSettings.setMyLocationButtonEnabled(false);
			mUiSettings.setRotateGesturesEnabled(false);
			aMap.setOnMapClickListener(this);
			aMap.setOnCameraChangeListener(this);
			aMap.setOnMapLoadedListener(this);
			aMap.setOnMarkerClickListener(this);
			aMap.setInfoWindowAdapter(this);
			// Registering as location source and enabling my-location makes the map call activate,
			// which starts location requests.
			aMap.setLocationSource(this);
			aMap.setMyLocationEnabled(true);
			aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
		}
	}

	/**
	 * Posts the stored bounds; on success the markers are rebuilt and the selection restored in
	 * this order: pending search station, pending push station, panel refresh, then remind cancel
	 * if the reminded station now has cars.
	 */
	private void getRentList() {
		HashMap<String, String> params = new HashMap<>();
		params.put("maxlat", maxlat + "");
		params.put("maxlng", maxlng + "");
		params.put("minlat", minlat + "");
		params.put("minlng", minlng + "");
		HttpRequestManager.postRequest("http://carshare.example/api/station/list", params, new NetworkCallBack<StationsListEntity>(StationsListEntity.class) {

			@Override
			public void doSuccess(StationsListEntity entity) {
				// The selected station is passed in so updateStationMarkers can take it into
				// account, and the returned list replaces mStationInMapList.
				StationEntity infoWindowMarkerStation = null;
				if (infoWindowMarker != null) {
					infoWindowMarkerStation = (StationEntity) infoWindowMarker.getObject();
				}
				mStationInMapList = entity.updateStationMarkers(infoWindowMarkerStation, mStationInMapList, aMap, getActivity(), 0);
				showInfoWindowBySearchOrMove();
				showInfoWindowByPushRemind();
				// Refreshes the panel for whatever selection the two restore steps left.
				if (infoWindowMarker != null) {
					updateBottomView((StationEntity) infoWindowMarker.getObject());
				}
				cancelIfInfoWindowEqualsRemindstation();
			}

			@Override
			public void doFailure(int errorType, String msg) {
				DialogToastUtils.showToast(getActivity(), msg);
			}

			@Override
			public Dialog getDialog() {
				return null;
			}
		});

	}

	/**
	 * Cancels the user's remind when the selected station is the reminded one and it now has
	 * usable cars; the selected station's ID must be non-null because equals is called on it.
	 */
	private void cancelIfInfoWindowEqualsRemindstation() {
		if (infoWindowMarker != null) {
			if (mRemindEntity != null) {
				StationEntity entity = (StationEntity) infoWindowMarker.getObject();
				if (entity.getStationID().equals(mRemindEntity.getRentalStationID())) {
					if (entity.hasUsableCars()) {
						onCancelRemindClick();
					}
				}
			}
		}
	}

	private String pushRemindStationId;

	/**
	 * With a pushed ID pending, clears the current selection and selects that station's marker;
	 * the ID stays pending until a reload contains the station. Without one, re-shows the current
	 * selection, which does nothing when none exists.
	 */
	private void showInfoWindowByPushRemind() {
		if (!TextUtils.isEmpty(pushRemindStationId)) {
			hideInfoWindow();
			StationEntity stationEntity = getStationByStationId(pushRemindStationId);
			if (stationEntity != null) {
				infoWindowMarker = stationEntity.getStationMarker();
				showInfoWindow(infoWindowMarker);
				pushRemindStationId = null;
			}
		} else {
			showInfoWindow(infoWindowMarker);
		}
	}

	/**
	 * Same flow as showInfoWindowByPushRemind but driven by searchStationId; a search result that
	 * is not yet in the list stays pending for later reloads.
	 */
	private void showInfoWindowBySearchOrMove() {
		if (!TextUtils.isEmpty(searchStationId)) {
			hideInfoWindow();
			StationEntity stationEntity = getStationByStationId(searchStationId);
			if (stationEntity != null) {
				infoWindowMarker = stationEntity.getStationMarker();
				showInfoWindow(infoWindowMarker);
				searchStationId = null;
			}
		} else {
			showInfoWindow(infoWindowMarker);
		}
	}

	/**
	 * Linear scan returning the first station with a matching ID, or null when the list is null,
	 * empty or has no match; the argument must be non-null since equals is called on it.
	 */
	private StationEntity getStationByStationId(String searchStationId) {
		StationEntity stationEntity = null;
		if (mStationInMapList != null && mStationInMapList.size() > 0) {
			for (StationEntity stationEntityTmp : mStationInMapList) {
				if (searchStationId.equals(stationEntityTmp.getStationID())) {
					stationEntity = stationEntityTmp;
					break;
				}
			}
		}
		return stationEntity;
	}

	private void initViews() {
		mUser = AccountManager.getInstance().getUserInfo();
		topHeadView = (ImageView) rootView.findViewById(R.id.main_image_head);
		locateView = (ImageView) rootView.findViewById(R.id.main_locate);
		searchView = (EditText) rootView.findViewById(R.id.main_search);
		btnAd = rootView.findViewById(R.id.main_ad);
		tv_tips = (TextView) rootView.findViewById(R.id.tv_tips);
		vp_carinfo = (ViewPager) rootView.findViewById(R.id.vp_carinfo);
		// Keeps up to three pages on each side of the current one alive.
		vp_carinfo.setOffscreenPageLimit(3);
		vp_carinfo.setPageMargin(getResources().getDimensionPixelSize(R.dimen.pager_margin));
		vp_carinfo.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				vpPosition = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		view_carRemind = (CarRemindsView) rootView.findViewById(R.id.view_main_remindview);
		view_carRemind.setOnRemindBtnClickListener(this);

		topHeadView.setOnClickListener(this);
		locateView.setOnClickListener(this);
		searchView.setOnClickListener(this);
		btnAd.setOnClickListener(this);
		// Created here at (0,0) so later fixes only need setPosition; it sits there until the
		// first fix arrives.
		createMyPointMarker(new LatLng(0.0, 0.0));
		updateTips();
	}


	/**
	 * The tip shows only for a logged-in user, and order-related tips take precedence: a user with
	 * an unpaid order and illegal records sees the order tip. With neither, the tip is hidden.
	 */
	public void updateTips() {
		mUser = AccountManager.getInstance().getUserInfo();
		if (!AccountManager.getInstance().isLoined() || mUser == null) {
			tv_tips.setVisibility(View.GONE);
		} else {
			tv_tips.setVisibility(View.VISIBLE);
			if (mUser.hasNoPayOrder() || mUser.isProgressOrderPending() || mUser.isProgressOrderActive()) {
				tv_tips.setText(getString(R.string.tips_no_pay_order_fm_main_top));
			} else if (mUser.hasIllegalRecords()) {
				tv_tips.setText(getString(R.string.tips_peccancy_fm_main_top));
			} else {
				tv_tips.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		if (AccountManager.getInstance().isLoined()) {
			AccountManager.getInstance().updateUserInfo(getActivity(), new AccountManager.ActionAfterUpdateUserInfo() {
				@Override
				public void doIfAccountStatusCorrect() {
					// Passing null sends only the user ID, so the whole remind list for the user
					// is fetched.
					getRemindList(null);
					updateTips();
					setUserPortrit();
				}

				@Override
				public void doFailure() {

				}
			});
		} else {
			updateTips();
		}
	}

	@Override
	public void onResume() {
		// Forwards the lifecycle call to the MapView and re-registers the location source so
		// location updates start again after onPause called deactivate.
		super.onResume();
		mapView.onResume();
		aMap.setLocationSource(this);
		aMap.setMyLocationEnabled(true);
		setUserPortrit();
	}

	/**
	 * Logged out shows the default head; logged in with a portrait loads that URL rounded with a
	 * gray border; logged in without one shows the no-portrait head rounded without a border. Load
	 * errors fall back to the no-portrait head, and getUserInfo must be non-null whenever the user
	 * is logged in.
	 */
	private void setUserPortrit() {
		mUser = AccountManager.getInstance().getUserInfo();
		Glide.with(getActivity()).load(!AccountManager.getInstance().isLoined() ? R.drawable.ic_profile_head :
				(!TextUtils.isEmpty(mUser.getPortrait()) ? mUser.getPortrait() :
						(AccountManager.getInstance().isLoined() && TextUtils.isEmpty(mUser.getPortrait()) ? R.drawable.ic_loginwithout_head :
								R.drawable.ic_profile_head))).placeholder(R.drawable.ic_profile_head).error(R.drawable.ic_loginwithout_head)
				.transform(AccountManager.getInstance().isLoined() &&
						!TextUtils.isEmpty(mUser.getPortrait()) ?
						new RoundedBitmapTransformation(getActivity(), 100, 1,
								getActivity().getResources().getColor(R.color.gray_divider)) :
						new RoundedBitmapTransformation(getActivity(), 100)).into(topHeadView);

	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops location updates through deactivate; onResume starts them again.
		mapView.onPause();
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
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			if (requestCode == 0 && resultCode == 100) {
				LatLng latLng = data.getParcelableExtra("latlng");
				searchStationId = data.getStringExtra("rentsiteId");
				if (!TextUtils.isEmpty(searchStationId) && latLng != null) {
					hideInfoWindow();
					changeCamera(latLng);
				}
			} else if (requestCode == 0 && resultCode == 101) {
				LatLng latLng = data.getParcelableExtra("latlng");
				if (latLng != null) {
					if (searchResultMarker == null) {
						buildSearchResultMarker(latLng);
					} else {
						searchResultMarker.setPosition(latLng);
					}
					hideInfoWindow();
					changeCamera(latLng, INIT_MAP_ZOOMLEVE);
				}
			}
		}
	}

	/**
	 * Centred anchor and the default marker icon, unlike the own-position marker.
	 */
	private void buildSearchResultMarker(LatLng latLng) {
		searchResultMarker = aMap.addMarker(new MarkerOptions().position(latLng).anchor(0.5f, 0.5f));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.main_image_head:
				Intent personIntent = new Intent(getActivity(), Act_PersonCenter.class);
				personIntent.putExtra("city", city);
				startActivity(personIntent);
				break;
			case R.id.main_search:
				Intent siteIntent = new Intent(getActivity(), Act_Search.class);
				// myPos is still null before the first fix and is put into the intent as is.
				siteIntent.putExtra("mypos", myPos);
				siteIntent.putExtra("city", city);
				startActivityForResult(siteIntent, 0);

				break;
			case R.id.main_locate:
				// Moves only when a fix exists, but always clears the selection and the search
				// marker.
				if (myPos != null) {
					changeCamera(myPos);
				}
				hideInfoWindow();
				hideSearchResult();
				break;
			case R.id.main_ad:
				if (mAdClickListener != null) {
					mAdClickListener.onAdClick();
				}
				break;
		}
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		VisibleRegion visibleRegion = aMap.getProjection().getVisibleRegion();
		LatLngBounds latLngBounds = visibleRegion.latLngBounds;
		LatLng northeast = latLngBounds.northeast;
		LatLng southwest = latLngBounds.southwest;
		maxlat = northeast.latitude;
		maxlng = northeast.longitude;
		minlat = southwest.latitude;
		minlng = southwest.longitude;
		// A move caused by a marker tap keeps the current markers and selection instead of
		// reloading them.
		if (!isMarkerClick) {
			getRentList();
		}
		isMarkerClick = false;
	}

	@Override
	public View getInfoContents(Marker marker) {
		View infoContent = getActivity().getLayoutInflater().inflate(R.layout.rentstation_item, null);
		render(marker, infoContent);
		return infoContent;
	}

	/**
	 * Fills name, street, distance and usable car count for station markers and leaves the layout
	 * untouched for any other marker; tapping the window clears the selection. Distance is the
	 * straight line from the station to myPos, computed only once a fix exists.
	 */
	private void render(Marker marker, View infoContent) {
		TextView tv_stationnameView = (TextView) infoContent.findViewById(R.id.tv_station_name);
		TextView tv_addressView = (TextView) infoContent.findViewById(R.id.tv_station_address);
		TextView tv_distanceView = (TextView) infoContent.findViewById(R.id.tv_distance);
		TextView tv_carCountView = (TextView) infoContent.findViewById(R.id.tv_available_count);
		TextView tv_remoteHelpView = (TextView) infoContent.findViewById(R.id.tv_remote_help);
		infoContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInfoWindow();
			}
		});
		if (marker.getObject() instanceof StationEntity) {
			StationEntity stationInfo = (StationEntity) marker.getObject();
			tv_stationnameView.setText(stationInfo.getName());

			tv_addressView.setText(stationInfo.getStreet());

			if (myPos != null) {
				tv_distanceView.setText(CommonUtils.formatDistanceFloat(
						AMapUtils.calculateLineDistance(new LatLng(stationInfo.getLatitudeValue(), stationInfo.getLongitudeValue()), myPos)));
			}


			tv_carCountView.setText(stationInfo.getUsableRentalCarCount());

			// The remote-help link shows only for stations that are not return-to-origin and opens
			// a web page in Act_Web.
			if (stationInfo.isReturnOriginPlace()) {
				tv_remoteHelpView.setVisibility(View.GONE);
			} else {
				tv_remoteHelpView.setVisibility(View.VISIBLE);
				tv_remoteHelpView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent remoteHelpIntent = new Intent(getActivity(), Act_Web.class);
						remoteHelpIntent.putExtra("key_url", "http://carshare.example/wap/activity/appReturnCar");
						startActivity(remoteHelpIntent);
					}
				});
			}
		}
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View infoContent = getActivity().getLayoutInflater().inflate(R.layout.rentstation_item, null);
		render(marker, infoContent);
		return infoContent;
	}

	@Override
	public void onMapLoaded() {
		VisibleRegion visibleRegion = aMap.getProjection().getVisibleRegion();
		LatLngBounds latLngBounds = visibleRegion.latLngBounds;
		LatLng northeast = latLngBounds.northeast;
		LatLng southwest = latLngBounds.southwest;
		maxlat = northeast.latitude;
		maxlng = northeast.longitude;
		minlat = southwest.latitude;
		minlng = southwest.longitude;
		getRentList();
	}


	@Override
	public boolean onMarkerClick(Marker marker) {
		if (!marker.equals(myposMarker) && !marker.equals(infoWindowMarker) && !marker.equals(searchResultMarker)) {
			hideInfoWindow();
			infoWindowMarker = marker;
			showInfoWindow(infoWindowMarker);
			// Set before the camera move so the resulting camera finish does not reload and drop
			// this selection.
			isMarkerClick = true;
			changeCamera(infoWindowMarker.getPosition());
			hideSearchResult();
		}
		return true;
	}

	/**
	 * Null when nothing is selected, which updateBottomView treats as hide-the-panel.
	 */
	private StationEntity getInfoMarkerStationInfo() {
		StationEntity stationInfo = null;
		if (infoWindowMarker != null) {
			stationInfo = (StationEntity) infoWindowMarker.getObject();
		}
		return stationInfo;
	}

	private RemindListEntity mRemindEntity;

	/**
	 * Shared by the list and add requests; each reply replaces mRemindEntity and refreshes the
	 * panel for the current selection.
	 */
	private NetworkCallBack<RemindListEntity> mRemindCallBack = new NetworkCallBack<RemindListEntity>(RemindListEntity.class) {

		@Override
		public void doSuccess(RemindListEntity entity) {
			mRemindEntity = entity;
			updateBottomView(getInfoMarkerStationInfo());
		}

		@Override
		public void doFailure(int errorType, String msg) {
			DialogToastUtils.showToast(getActivity(), msg);
		}

		@Override
		public Dialog getDialog() {
			return null;
		}
	};

	/**
	 * Null hides both views. A station without usable cars shows the remind view, and a station
	 * with cars requests its car list, leaving the views as they are until the reply arrives.
	 */
	private void updateBottomView(StationEntity stationInfo) {
		if (stationInfo == null) {
			view_carRemind.setVisibility(View.GONE);
			vp_carinfo.setVisibility(View.GONE);
		} else {
			if (!stationInfo.hasUsableCars()) {
				view_carRemind.setVisibility(View.VISIBLE);
				vp_carinfo.setVisibility(View.GONE);
				// State 1 with the end time when the user's remind is for this station, 2 when it
				// is for another station, 0 when there is no remind.
				if (mRemindEntity != null && !TextUtils.isEmpty(mRemindEntity.getRentalStationID())) {
					if (stationInfo.getStationID().equals(mRemindEntity.getRentalStationID())) {
						view_carRemind.setRemindState(1, mRemindEntity.getEndTime());
					} else {
						view_carRemind.setRemindState(2, "");
					}
				} else {
					view_carRemind.setRemindState(0, "");
				}
			} else {
				getCarListInfo(stationInfo.getStationID());
			}

		}
	}

	/**
	 * stationID is final so the callback can check it against the selection when the reply comes
	 * back.
	 */
	private void getCarListInfo(final String stationID) {

		HashMap<String, String> params = new HashMap<>();
		params.put("stationID", stationID);
		HttpRequestManager.postRequest("http://carshare.example/api/rentalCar/getCarsByStation", params, new NetworkCallBack<RentalCarListEntity>(RentalCarListEntity.class) {

			@Override
			public void doSuccess(RentalCarListEntity entity) {
				// Drops the reply if the selection was cleared or changed while the request was
				// running.
				if (checkInfowindowEqualsCurrentStationId(stationID)) {
					List<View> views = buildViewsByRentalCarListEntity(entity);
					// With no usable pages the panel keeps its previous visibility.
					if (views.size() > 0) {
						mCarinfoAdapter = new CarPagerAdapter(views);
						vp_carinfo.setAdapter(mCarinfoAdapter);
						// Clamps the page index: vpPosition 4 with 3 pages gives 2, vpPosition 1
						// with 3 pages stays 1.
						if (vpPosition < mCarinfoAdapter.getCount() - 1) {
							vp_carinfo.setCurrentItem(vpPosition);
						} else {
							vp_carinfo.setCurrentItem(mCarinfoAdapter.getCount() - 1);
						}
						view_carRemind.setVisibility(View.GONE);
						vp_carinfo.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void doFailure(int errorType, String msg) {
				DialogToastUtils.showToast(getActivity(), msg);
			}

			@Override
			public Dialog getDialog() {
				return null;
			}
		});
	}

	/**
	 * False when nothing is selected, so a late car list reply is ignored.
	 */
	private boolean checkInfowindowEqualsCurrentStationId(String stationId) {
		boolean equals = false;
		if (infoWindowMarker != null) {
			StationEntity entity = (StationEntity) infoWindowMarker.getObject();
			equals = stationId.equals(entity.getStationID());
		}
		return equals;
	}

	/**
	 * Builds one page per car whose status code is "300" and skips the others, so the list can
	 * come back empty.
	 */
	private List<View> buildViewsByRentalCarListEntity(RentalCarListEntity entity) {
		List<View> views = new ArrayList<>();
		List<RentalCarEntity> carsInfo = entity.getRentalCars();
		final StationEntity stationInfo = entity.getRentalStation();
		for (final RentalCarEntity carinfo : carsInfo) {
			if ("300".equals(carinfo.getStatusCode())) {
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.fm_main_carinfo_item, null);
				ImageView iv_carImage = (ImageView) view.findViewById(R.id.iv_car_image);
				TextView tv_carNo = (TextView) view.findViewById(R.id.tv_carno);
				TextView tv_carType = (TextView) view.findViewById(R.id.tv_cartype);
				TextView tv_flagCoupon = (TextView) view.findViewById(R.id.tv_flag_coupon);
				TextView tv_carEndurance = (TextView) view.findViewById(R.id.tv_carendurance);
				TextView tv_price1 = (TextView) view.findViewById(R.id.tv_price1);
				TextView tv_price2 = (TextView) view.findViewById(R.id.tv_price2);
				ImageView iv_priceDetail = (ImageView) view.findViewById(R.id.iv_pricedetail);
				TextView tv_userCarNow = (TextView) view.findViewById(R.id.tv_usecar_now);


				tv_carNo.setText(carinfo.getLicense());

				tv_carType.setText(carinfo.getCarName());

				tv_carEndurance.setText(carinfo.getMileageText(getActivity()));

				tv_price1.setText(carinfo.getFirstItemSubtitle());
				tv_price2.setText(carinfo.getSecondItemSubtitle());
				Glide.with(getActivity()).load(!TextUtils.isEmpty(carinfo.getImage()) ? carinfo.getImage() : R.drawable.car_default).
						placeholder(R.drawable.car_default).error(R.drawable.car_default).into(iv_carImage);

				tv_userCarNow.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Continues only when checkLoginStatus returns false.
						if (!JumpControl.checkLoginStatus(getActivity())) {
							// Return-to-origin stations start service through a dialog picked by
							// the user's free cancel count; other stations open the return-station
							// map with car ID, station ID and station position.
							if (stationInfo.isReturnOriginPlace()) {
								if (mUser.canFreeCancelCount()) {
									DialogUtils.createStartServiceDialog(getActivity(), carinfo.getRentalCarID(), stationInfo.getStationID()).show();
								} else {
									DialogUtils.createStartServiceWithoutFreeDialog(getActivity(), carinfo.getRentalCarID(), stationInfo.getStationID()).show();
								}
							} else {
								LatLng latLng = new LatLng(stationInfo.getLatitudeValue(), stationInfo.getLongitudeValue());
								Intent intent = new Intent(getActivity(), Act_SelectReturnStationMap.class);
								intent.putExtra("rentalCarID", carinfo.getRentalCarID());
								intent.putExtra("stationId", stationInfo.getStationID());
								intent.putExtra("stationLocation", latLng);
								startActivity(intent);
							}
						}
					}
				});

				iv_priceDetail.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						// Opens the price detail dialog for this car's rental price.
						PriceDetailDialog dialog = new PriceDetailDialog(getActivity(), carinfo.getRentalPrice());
						dialog.show();

					}
				});

				views.add(view);
			}
		}

		return views;
	}

	/**
	 * Unused framework callback; fixes arrive through the AMapLocation overload.
	 */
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

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null
					&& amapLocation.getAMapException().getErrorCode() == 0) {
				LatLng latLng = new LatLng(amapLocation.getLatitude(),
						amapLocation.getLongitude());
				myPos = latLng;
				if (myposMarker != null) {
					myposMarker.setPosition(latLng);
				} else {
					createMyPointMarker(latLng);
				}
				city = amapLocation.getCity();
				if (!islocated) {
					changeCamera(latLng, INIT_MAP_ZOOMLEVE);
					islocated = true;

				}
			}
		}
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(getActivity());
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
		mAMapLocationManager = null;
	}


	@Override
	public void onMapClick(LatLng latLng) {
		hideInfoWindow();
	}


	/**
	 * Keeps the current zoom with zero tilt and bearing and animates to the new centre.
	 */
	private void changeCamera(LatLng latlng) {
		CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(latlng, aMap.getCameraPosition().zoom, 0, 0));
		aMap.animateCamera(update);
	}

	private void changeCamera(LatLng latlng, float zoomLevel) {
		CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(latlng,
				zoomLevel, 0, 0));
		aMap.animateCamera(update);
	}

	/**
	 * Adds a new marker on every call; onLocationChanged calls it only when myposMarker is null.
	 */
	private void createMyPointMarker(LatLng latLng) {
		myposMarker = aMap.addMarker(new MarkerOptions().position(latLng).anchor(0.5f, 0.5f).icon(
				BitmapDescriptorFactory.fromResource(R.drawable.ic_mypos)));
	}

	/**
	 * Destroys the search marker and nulls the field, so the next search result builds a new one.
	 */
	private void hideSearchResult() {
		if (searchResultMarker != null) {
			searchResultMarker.destroy();
		}
		searchResultMarker = null;
	}


	/**
	 * Does nothing when nothing is selected. Otherwise hides the window, redraws the station
	 * unselected, resets the pager index and hides the panel.
	 */
	private void hideInfoWindow() {
		if (infoWindowMarker != null) {
			if (infoWindowMarker.isInfoWindowShown()) {
				infoWindowMarker.hideInfoWindow();
			}
			StationEntity stationEntity = (StationEntity) infoWindowMarker.getObject();
			if (stationEntity != null) {
				stationEntity.setSelected(false);
				StationEntity.createMarker(stationEntity, aMap, getActivity(), 0);
			}
			infoWindowMarker = null;
			vpPosition = 0;
			updateBottomView(null);
		}
	}

	/**
	 * Ignores null. The marker's object must be a StationEntity, which is redrawn as selected; the
	 * marker is raised to the top z-index and the panel is refreshed for it.
	 */
	private void showInfoWindow(Marker marker) {
		if (marker != null) {
			marker.showInfoWindow();
			StationEntity stationEntity = (StationEntity) marker.getObject();
			stationEntity.setSelected(true);
			StationEntity.createMarker(stationEntity, aMap, getActivity(), 0);
			marker.setZIndex(Integer.MAX_VALUE);
			updateBottomView(stationEntity);
		}
	}

	/**
	 * Ignored before onCreateView has bound the button.
	 */
	public void setBtnAd(boolean isShow) {
		if (btnAd != null) {
			if (isShow) {
				btnAd.setBackgroundResource(R.drawable.ic_ad);
			} else {
				btnAd.setBackgroundResource(R.drawable.ic_ad_gray);
			}
		}

	}

	public void setOnAdClickListener(OnAdClickListner listener) {
		this.mAdClickListener = listener;
	}


	@Override
	public void onCancelRemindClick() {
		if (mRemindEntity != null) {
			cancelRemind(mRemindEntity.getRemindID());
		}
	}

	@Override
	public void onSetRemindClick() {
		setRemindHaveCar();
	}

	private View getRemindTimeRadioGroup() {
		View layout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_reminder_time, null);


		return layout;
	}

	/**
	 * Runs only when checkLoginStatus returns false. The remind is added for the station selected
	 * when confirm is pressed, and nothing happens if the selection was cleared by then.
	 */
	private void setRemindHaveCar() {
		if (!JumpControl.checkLoginStatus(getActivity())) {
			AlertDialog remindTimeDialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.tips_remind_choose_time).
					setView(mRemindTimeRadioGroup.getRemindTimeRadioGroup(getActivity())).
					setPositiveButton(R.string.tips_btn_confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (infoWindowMarker != null) {
								addRemind((StationEntity) infoWindowMarker.getObject(), mRemindTimeRadioGroup.getChooseTime() + "");
							}
						}
					}).setNegativeButton(R.string.tips_btn_cancel, null).create();
			remindTimeDialog.show();

		}
	}


	/**
	 * Always sends the user ID, and adds the station ID only for a given station that has usable
	 * cars; every caller shown passes null.
	 */
	private void getRemindList(StationEntity stationInfo) {
		HashMap<String, String> params = new HashMap<>();
		params.put("userID", AccountManager.getInstance().
				getUserId());
		if (stationInfo != null) {
			if (stationInfo.hasUsableCars()) {
				params.put("rentalStationID", stationInfo.getStationID());
			}
		}
		HttpRequestManager.postRequest("http://carshare.example/api/remind/rentalStation/list",
				params, mRemindCallBack);
	}

	/**
	 * Minute arrives as text, for example "45" from getChooseTime plus an empty string.
	 */
	private void addRemind(StationEntity stationInfo, String minute) {
		HashMap<String, String> params = new HashMap<>();
		params.put("userID", AccountManager.getInstance().
				getUserId());
		params.put("rentalStationID", stationInfo.getStationID());
		params.put("minute", minute);
		HttpRequestManager.postRequest("http://carshare.example/api/remind/rentalStation/add",
				params, mRemindCallBack);
	}

	/**
	 * On success reloads the remind list and refreshes the panel at once, then the list reply
	 * refreshes it again with the new remind state.
	 */
	private void cancelRemind(String remindID) {
		if (!JumpControl.checkLoginStatus(getActivity())) {
			HashMap<String, String> params = new HashMap<>();
			params.put("userID", AccountManager.getInstance().
					getUserId());
			params.put("remindID", remindID);
			HttpRequestManager.postRequest("http://carshare.example/api/remind/rentalStation/cancel",
					params, new NetworkCallBack<BaseEntity>(BaseEntity.class) {

						@Override
						public void doSuccess(BaseEntity entity) {
							getRemindList(null);
							updateBottomView(getInfoMarkerStationInfo());
						}

						@Override
						public void doFailure(int errorType, String msg) {
							DialogToastUtils.showToast(getActivity(), msg);
						}

						@Override
						public Dialog getDialog() {
							return null;
						}
					});
		}
	}

}
