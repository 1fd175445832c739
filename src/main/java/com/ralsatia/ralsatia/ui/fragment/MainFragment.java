/*
 * Drives the main rental map screen: it shows the stations inside the visible map region, the
 * user's own position, and for a selected station either its available cars or a reminder prompt,
 * plus a status banner, activity ads and a deposit dialog. Every camera settle stores the visible
 * bounds and feeds scheduleStationFetch, whose station response rebuilds the markers and reapplies
 * any pending selection. selectedMarker is the single shared selection that clearSelection,
 * selectMarker and showStationInfo keep in step. Location fixes arrive through the LocationSource
 * callbacks, and recentring is gated by firstLocated, needRelocate and a 500 m movement test.
 */
package com.ralsatia.ralsatia.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnCameraChangeListener;
import com.amap.api.maps.AMap.OnMapClickListener;
import com.amap.api.maps.AMap.OnMapLoadedListener;
import com.amap.api.maps.AMap.OnMapTouchListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.AMapUtils;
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
import com.bumptech.glide.Glide;
import com.ralsatia.ralsatia.LeCarShareApplication;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.adapter.CarPagerAdapter;
import com.ralsatia.ralsatia.bean.ActivitiesEntity;
import com.ralsatia.ralsatia.bean.ActivityEntity;
import com.ralsatia.ralsatia.bean.RemindListEntity;
import com.ralsatia.ralsatia.bean.RentalCarEntity;
import com.ralsatia.ralsatia.bean.RentalCarListEntity;
import com.ralsatia.ralsatia.bean.StationEntity;
import com.ralsatia.ralsatia.bean.StationsListEntity;
import com.ralsatia.ralsatia.bean.UserInfoEntity;
import com.ralsatia.ralsatia.glide.RoundedBitmapTransformation;
import com.ralsatia.ralsatia.navigation.Navigator;
import com.ralsatia.ralsatia.network.ApiCallback;
import com.ralsatia.ralsatia.network.BaseEntity;
import com.ralsatia.ralsatia.network.NetworkClient;
import com.ralsatia.ralsatia.service.SendGPSService;
import com.ralsatia.ralsatia.skin.SkinManager;
import com.ralsatia.ralsatia.ui.BaseFragment;
import com.ralsatia.ralsatia.ui.activity.ActEnsureUserCar;
import com.ralsatia.ralsatia.ui.activity.ActReturnDeposit;
import com.ralsatia.ralsatia.ui.activity.Act_Activities;
import com.ralsatia.ralsatia.ui.activity.Act_IdAuth;
import com.ralsatia.ralsatia.ui.activity.Act_Login;
import com.ralsatia.ralsatia.ui.activity.Act_PayTourDetail;
import com.ralsatia.ralsatia.ui.activity.Act_PeccancyList;
import com.ralsatia.ralsatia.ui.activity.Act_PersonCenter;
import com.ralsatia.ralsatia.ui.activity.Act_RecommandSite;
import com.ralsatia.ralsatia.ui.activity.Act_Search;
import com.ralsatia.ralsatia.ui.activity.Act_SelectReturnStationMap;
import com.ralsatia.ralsatia.ui.activity.Act_StationMap;
import com.ralsatia.ralsatia.ui.activity.Act_TourDetail;
import com.ralsatia.ralsatia.ui.activity.Act_Web;
import com.ralsatia.ralsatia.ui.dialog.DepositDelayDialog;
import com.ralsatia.ralsatia.ui.dialog.PriceDetailDialog;
import com.ralsatia.ralsatia.util.CacheManager;
import com.ralsatia.ralsatia.util.CommonUtils;
import com.ralsatia.ralsatia.util.DensityUtils;
import com.ralsatia.ralsatia.util.DialogUtils;
import com.ralsatia.ralsatia.view.AdDialog;
import com.ralsatia.ralsatia.view.CarRemindsView;
import com.ralsatia.ralsatia.view.CarRemindsView.OnRemindBtnClickListener;
import com.ralsatia.ralsatia.view.WrapContentHeightViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainFragment extends BaseFragment implements OnClickListener,
		LocationSource, AMapLocationListener, InfoWindowAdapter,
		OnCameraChangeListener, OnMapClickListener, OnMapLoadedListener,
		OnMapTouchListener, OnMarkerClickListener, OnRemindBtnClickListener {
	/**
	 * Same key that initViews reads as a literal when it decides whether to open the login screen
	 * and show the mask.
	 */
	public final static String UPDATE_FLAG_KEY = "isupdate";
	/**
	 * Zoom used when recentring on the first or a relocated fix and when jumping to a picked
	 * address; animateCameraTo keeps the current zoom instead.
	 */
	public final static float DEFAULT_ZOOM = 15.2f;
	// 三小时后需要重新定位
	public final static long REFRESH_INTERVAL_MS = 10800000L;

	/**
	 * Compared against AMapUtils.calculateLineDistance, which returns metres, so a new fix more
	 * than 500 m from the last one counts as moved.
	 */
	public final static int MOVE_THRESHOLD_M = 500;

	private View rootView;
	private MapView mapView;
	private AMap aMap;

	private UiSettings uiSettings;

	private EditText searchEdit;
	private ImageView adImage, recommendImage, bubbleCloseImage, xiaolingImage; // 活动广告图标，我要推荐
	private TextView bubbleText;
	private ImageView locateButton, headImage;

	// 车型Pager
	private WrapContentHeightViewPager carPager;
	private CarRemindsView remindView;
	private CarPagerAdapter carAdapter;

	/**
	 * Last reminder response from the server; its rentalStationID decides which reminder state
	 * showStationInfo gives remindView and whether checkRemindArrived cancels.
	 */
	private RemindListEntity remindList;
	private Dialog reminderDialog, depositDialog;
	private AdDialog adDialog;
	private RelativeLayout bubbleContainer, tipsContainer, maskContainer;

	private TextView tipsText;

	private ActivitiesEntity activities;
	private ArrayList<StationEntity> stations;

	/**
	 * myLatLng stays null until the first successful fix, and the use-car button and distance text
	 * check for that; pickedLatLng comes from search result code 101.
	 */
	private LatLng myLatLng, pickedLatLng;

	/**
	 * Ids waiting to be selected once a station response contains them: rentStationId from a
	 * search result, pendingStationId from showStationAt. Each is cleared only when its station is
	 * found.
	 */
	private String rentStationId, pendingStationId;
	/**
	 * stationsLoaded turns true at the first station response or error and gates both bubble
	 * animations; bubbleShown makes the slide-in run once; hasPickedStation is reset after every
	 * station response.
	 */
	private boolean stationsLoaded, bubbleShown, needUpdate, hasPickedStation;
	/**
	 * Visible-region bounds, refreshed in onMapLoaded and onCameraChangeFinish and sent as the
	 * station list query.
	 */
	private double maxLat, minLat, maxLng, minLng;
	private Marker myPosMarker, selectedMarker, pickedMarker;
	/**
	 * The Handler posts to the looper of the thread that constructs the fragment; it delays the
	 * first station fetch and the bubble steps.
	 */
	private Handler handler = new Handler();
	private Timer idleTimer;

	/**
	 * Registered for the local "com.intent.login" broadcast in onActivityCreated and unregistered
	 * in onDestroy; it only flags that the next fix must recentre the map and clear the selection.
	 */
	BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			needRelocate = true;
		}
	};

	// locate
	private LocationSource.OnLocationChangedListener locationListener;
	/**
	 * Created lazily in startLocating and destroyed and nulled in deactivate, so each activation
	 * gets a fresh client while locationOption is built once and reused.
	 */
	public AMapLocationClient locationClient = null;
	public AMapLocationClientOption locationOption = null;

	// 我参与建点未完成
	private String pickedName = "", pickedAddress = "";

	/**
	 * skipNextLoad suppresses exactly one fetch, the one after the camera move caused by a marker
	 * tap; needRelocate is set by the login broadcast, the idle timer or a large move.
	 */
	private boolean firstLocated = false, skipNextLoad = false,
			refreshOnStart = true, needRelocate = false;
	private UserInfoEntity.User user = null;
	/**
	 * Page the user last viewed; loadRentalCars clamps it to the new page count and clearSelection
	 * resets it to 0.
	 */
	private int carPageIndex = 0;
	/**
	 * Counts scheduleStationFetch calls and is never reset here, so only the first two calls are
	 * dropped.
	 */
	private int mapIdleCount = 0;
	private ReminderTimeHelper reminderHelper = new ReminderTimeHelper();

	/**
	 * mapView.onCreate must receive the saved state before getMap is used in initMap, and initMap
	 * must run before initViews because initViews adds the position marker through aMap.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.main_fragment, container, false);

		mapView = (MapView) rootView.findViewById(R.id.map);
		mapView.onCreate(savedInstanceState); // 此方法必须重写
		initMap();

		initViews();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter intentFilter = new IntentFilter("com.intent.login");
		localBroadcastManager.registerReceiver(loginReceiver, intentFilter);
	}

	public void clearCarInfo(){

	}
	/**
	 * 跳转到指定的stationId
	 * @param stationId
	 * @param latLng
	 */
	public void showStationAt(String stationId, LatLng latLng){
		pendingStationId = stationId;
		animateCameraTo(latLng);
	}


	/**
	 * The null check lets the listener and UI setup run only once for each fragment instance.
	 */
	private void initMap() {
		// Built first, since enabling the location layer below makes the map call activate.
		configureLocationOption(); // 设置参数
		if (aMap == null) {
			aMap = mapView.getMap();
			uiSettings = aMap.getUiSettings();
			uiSettings.setZoomControlsEnabled(false);
			uiSettings.setTiltGesturesEnabled(false);
			uiSettings.setMyLocationButtonEnabled(false);
			uiSettings.setRotateGesturesEnabled(false); // 禁止旋转地图
			aMap.setOnMapClickListener(this);
			aMap.setOnCameraChangeListener(this);
			aMap.setOnMapTouchListener(this);
			aMap.setOnMapLoadedListener(this);
			aMap.setOnMarkerClickListener(this);
			aMap.setInfoWindowAdapter(this);
			aMap.setLocationSource(this);
			aMap.setMyLocationEnabled(true);// 设置为true表示显示地图上可触发定位的按钮，同时系统会进行定位；
											// false表示隐藏地图上可触发定位的按钮，同时系统会停止定位。
			aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE); // 定位并移动图标，可能引起底图地图移动；定位，不移动图标，地图中心点不变
		}
	}

	/**
	 * Callers are onStart, onMapLoaded and onCameraChangeFinish. Calls 1 and 2 are ignored, call 3
	 * fetches after 300 ms, and call 4 onward fetch immediately; for example, three settles in a
	 * row yield one delayed request.
	 */
	private void scheduleStationFetch() {
		mapIdleCount += 1;
		if (mapIdleCount >= 3) { // 前1-2次不请求数据
			if (mapIdleCount == 3) { // 第1次请求数据延迟300ms
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						fetchStations();
					}
				}, 300);
			} else { // 正常不延迟
				fetchStations();
			}
		}
	}

	// 根据地图加载获取的boundary去请求数据，更新界面
	private void fetchStations() {
		HashMap<String, String> params = new HashMap<>();
		params.put("maxlat", maxLat + "");
		params.put("maxlng", maxLng + "");
		params.put("minlat", minLat + "");
		params.put("minlng", minLng + "");

		NetworkClient.post("https://app.api.rental.example/station/list", params, new ApiCallback<StationsListEntity>(StationsListEntity.class) {
            @Override
            public void onEntity(StationsListEntity entity) {
				// Cleared before anything else, so a successful load never reports the picked
				// address; only the error path calls reportStation.
				hasPickedStation = false;
				stationsLoaded = true;
                StationEntity station = selectedMarker != null ? (StationEntity) selectedMarker.getObject() : null;
                // Gets the currently selected station and the old list so updateStationMarkers can
                // rebuild the markers against them; the returned list replaces stations.
                stations = entity.updateStationMarkers(station, stations, aMap, getContext(), 0);
                // Rent selection runs before pending selection, so if both ids match, the pending
                // one ends up selected because each clears the other's selection first.
                selectRentStation();
                selectPendingStation();

                // The selection may have changed in the two calls above, so the info panel is
                // refreshed from whatever marker is selected now.
                if (selectedMarker != null) {
                    showStationInfo((StationEntity) selectedMarker.getObject());
                }
                // 用户选择到站点已有车
                checkRemindArrived();
            }

            @Override
            public void onError(int err_code, String message) {
				DialogUtils.showToast(getActivity(), message);
                // showBubble only proceeds while stationsLoaded is still false, so the animation
                // plays only when the very first load fails; stationsLoaded is set after this call
                // for that reason.
                showBubble();
                stationsLoaded = true;
                reportStation();
                // Reset after reportStation so a picked address is reported at most once for each
                // pick.
                hasPickedStation = false;
            }

            @Override
            public Dialog getDialog() {
                return null;
            }
        });
	}

	// 统计我要建点预约描点
	private void reportStation() {
		if (TextUtils.isEmpty(pickedAddress) || TextUtils.isEmpty(pickedName)
				|| !hasPickedStation || null == pickedLatLng)
			return;

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("name", pickedName);
		params.put("address", pickedAddress);
		params.put("longitude", String.valueOf(pickedLatLng.longitude));
		params.put("latitude", String.valueOf(pickedLatLng.latitude));
		// The value from getUserID is sent as userID, and only when it is non-empty.
		String userID = CacheManager.getInstance().getUserID();
		if (!TextUtils.isEmpty(userID))
			params.put("userID", userID);

		String url = CacheManager.getInstance().isLoggedIn() ? "https://app.api.rental.example/statistics/station" : "https://app.api.rental.example/statistics/nouserstation";
		NetworkClient.post(url, params,
                new ApiCallback<BaseEntity>(BaseEntity.class) {
                    @Override
                    public void onEntity(BaseEntity entity) {
                    }

                    @Override
                    public void onError(int err_code, String message) {
                    }

                    @Override
                    public Dialog getDialog() {
                        return null;
                    }
                });
	}

    /**
     * When the station with the reminder is selected and now has usable cars, the reminder has
     * served its purpose and is cancelled through the same path as the cancel button.
     */
    private void checkRemindArrived() {
        if (selectedMarker == null || remindList == null) return;
        StationEntity station = (StationEntity) selectedMarker.getObject();
        if (station.getRentalStationID().equals(remindList.getRentalStationID())
                && station.hasUsableCars()) {
            // 车到了
            onCancelRemindClick();
        }
    }
	/**
	 * 是否有待跳转选中的站点
	 */
	private void selectPendingStation() {
		if (!TextUtils.isEmpty(pendingStationId)) {
            clearSelection();

			StationEntity station = findStationById(pendingStationId);
			if (station != null) { // 处理等待选中的站点，等重新加载时不要再请求单个
				selectedMarker = station.getStationMarker();
				selectMarker(selectedMarker);
				pendingStationId = null;
			}
		} else {
			selectMarker(selectedMarker);
		}
	}

	/**
	 * 是否有搜索地址选中的站点
	 */
	private void selectRentStation() {
		if (!TextUtils.isEmpty(rentStationId)) {
            clearSelection();

			StationEntity station = findStationById(rentStationId);
			if (station != null) { // 处理等待选中的站点，等重新加载时不要再请求单个
				selectedMarker = station.getStationMarker();
				selectMarker(selectedMarker);
				rentStationId = null;
			}
		} else {
			selectMarker(selectedMarker);
		}
	}

	/**
	 * Linear scan of the latest response; returns null on an empty list or no match. Callers pass
	 * a non-empty id, since id.equals is called on it.
	 */
	private StationEntity findStationById(String id) {
		if (stations == null || stations.size() <= 0) {
			return null;
		}
		for (StationEntity station : stations) {
			if (id.equals(station.getRentalStationID())) {
				return station;
			}
		}
		return null;
	}

	private void showRecommendIcon() {
		recommendImage.setVisibility(View.VISIBLE);
	}

	private void hideRecommendIcon() {
		recommendImage.setVisibility(View.GONE);
	}

	private void initViews() {
		// A true "isupdate" extra sends the user to login at once and keeps the mask visible over
		// the map until it is tapped.
		needUpdate = getActivity().getIntent().getBooleanExtra("isupdate", false);
		if (needUpdate) {
			startActivity(new Intent(getActivity(), Act_Login.class));
		}
		user = CacheManager.getInstance().getUserOrDefault();
		// 头像
		headImage = (ImageView) rootView.findViewById(R.id.main_image_head);
		headImage.setImageDrawable(SkinManager.getInstance().getDrawable(
				"skin_main_unlogin_head"));
		locateButton = (ImageView) rootView.findViewById(R.id.main_locate);
		recommendImage = (ImageView) rootView
				.findViewById(R.id.iv_recommand);
		searchEdit = (EditText) rootView.findViewById(R.id.main_search);
		// 活动
		adImage = ((ImageView) rootView.findViewById(R.id.main_ad));
		adImage.setImageDrawable(SkinManager.getInstance().getDrawable(
				"skin_dark_activity"));

		tipsText = (TextView) rootView.findViewById(R.id.tv_tips);
		tipsContainer = (RelativeLayout) rootView
				.findViewById(R.id.ll_tips_container);
		// The first matching condition wins: unfinished license auth, then unpaid deposit, unpaid
		// order, pending or active trip, traffic violations, expired license. If none match, a tap
		// does nothing.
		tipsContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				user = CacheManager.getInstance().getUserOrDefault();
				if (user.getAuthLicense().isAuthUnconfirmed() || user.getAuthLicense().isAuthFailed() || user.getAuthLicense().isAuthConfirming()) {
					startActivity(new Intent(getActivity(), Act_IdAuth.class));
				} else if (!user.isDepositPaid() && !user.isFreeDepositActive()) {
					startActivity(new Intent(getActivity(), ActReturnDeposit.class));
				} else if (user.hasNoPayOrder()) {
					Intent intent = new Intent(getActivity(), Act_PayTourDetail.class);
					intent.putExtra("order_id", user.getNoPayOrderID());
					startActivity(intent);
				} else if (user.isProgressOrderPending()) {
					Intent intent = new Intent(getActivity(), Act_TourDetail.class);
					intent.putExtra("order_id", user.getProgressOrderID());
					startActivity(intent);
				} else if (user.isProgressOrderActive()) {
					Intent intent = new Intent(getActivity(), Act_TourDetail.class);
					intent.putExtra("order_id", user.getProgressOrderID());
					startActivity(intent);
				} else if (user.hasIllegalRecords()) {
					Intent intent = new Intent(getActivity(), Act_PeccancyList.class);
					startActivity(intent);
				} else if (user.getAuthLicense().isAuthExpired()) {
					Intent intent = new Intent(getActivity(), Act_IdAuth.class);
					startActivity(intent);
				}
			}

		});
		carPager = (WrapContentHeightViewPager) rootView
				.findViewById(R.id.vp_carinfo);
		// Keeps up to three pages on each side alive so swiping between cars does not re-inflate
		// them.
		carPager.setOffscreenPageLimit(3);
		carPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.pager_margin));
		// Records the page so a refresh of the same station's cars can return to it.
		carPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				carPageIndex = position;
			}

			@Override
			public void onPageScrolled(int position, float position0ffset,
					int position0ffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int value) {
			}
		});
		remindView = (CarRemindsView) rootView
				.findViewById(R.id.view_main_remindview);
		remindView.setOnRemindBtnClickListener(this);

		bubbleContainer = (RelativeLayout) rootView
				.findViewById(R.id.rl_bubble_container);
		bubbleText = (TextView) rootView.findViewById(R.id.tv_bubble);
		bubbleCloseImage = (ImageView) rootView
				.findViewById(R.id.iv_bubble_close);
		xiaolingImage = (ImageView) rootView.findViewById(R.id.iv_xiaoling);
		maskContainer = (RelativeLayout) rootView
				.findViewById(R.id.rl_mask_container);
		maskContainer.setVisibility(needUpdate ? View.VISIBLE : View.GONE);
		String str = getString(R.string.recommand_nosite_prompt);
		// The string resource must contain this phrase; if it doesn't, indexOf returns -1 and
		// setSpan rejects the range. The span length 4 is the phrase's character count.
		int startIndex = str.indexOf("推荐建点");
		ForegroundColorSpan highColor = new ForegroundColorSpan(getResources()
				.getColor(R.color.blue_login));
		SpannableString spStr = new SpannableString(str);
		spStr.setSpan(highColor, startIndex, startIndex + 4,
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		bubbleText.setText(spStr);

		headImage.setOnClickListener(this);
		locateButton.setOnClickListener(this);
		recommendImage.setOnClickListener(this);
		searchEdit.setOnClickListener(this);
		adImage.setOnClickListener(this);
		bubbleCloseImage.setOnClickListener(this);
		maskContainer.setOnClickListener(this);
		// 先在经纬度0，0放置我的位置标记，定位成功后再更新位置
		addMyPosMarker(new LatLng(0, 0));
		refreshTips();
	}

	/**
	 * The banner shows only for a logged-in user with a matching condition. Auth states come
	 * first, then deposit, orders, violations and expiry, and the first match sets the text.
	 */
	public void refreshTips() {
		user = CacheManager.getInstance().getUserOrDefault();
		if (CacheManager.getInstance().isLoggedIn() && null != user) {
			tipsContainer.setVisibility(View.VISIBLE);
			if (user.getAuthLicense().isAuthUnconfirmed()) {
				tipsText.setText(getString(R.string.tips_auth_unverify));
			} else if (user.getAuthLicense().isAuthConfirming()) {
				tipsText.setText(getString(R.string.tips_auth_verifying));
			} else if (user.getAuthLicense().isAuthFailed()) {
				tipsText.setText(getString(R.string.tips_auth_verify_failed));
			} else if (!user.isDepositPaid() && !user.isFreeDepositActive()) {
				tipsText.setText(getString(R.string.tips_deposit_unpay));
			} else if (user.hasNoPayOrder() || user.isProgressOrderPending()
					|| user.isProgressOrderActive()) {
				tipsText.setText(getString(R.string.tips_no_pay_order_fm_main_top));
			} else if (user.hasIllegalRecords()) {
				tipsText.setText(getString(R.string.tips_peccancy_fm_main_top));
			} else if (user.getAuthLicense().isAuthExpired()) {
				tipsText.setText(getString(R.string.tips_deadline_fm_main_top));
			} else {
				tipsContainer.setVisibility(View.GONE);
			}
		} else {
			tipsContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Each start counts toward the fetch threshold and reloads activities. For a logged-in user,
	 * reminders, the banner and the avatar are refreshed only after user info arrives; on failure
	 * the current UI is kept.
	 */
	@Override
	public void onStart() {
		super.onStart();
		scheduleStationFetch();
		loadActivities();
		if (CacheManager.getInstance().isLoggedIn()) {
			CacheManager.getInstance().refreshUserInfo(getActivity(),
					new CacheManager.Callback() {
						@Override
						public void onSuccess() {
							loadRemind((StationEntity) null);
							refreshTips();
							refreshHeadImage();
						}

						@Override
						public void onFailure() {
						}
					});
		} else {
			refreshTips();
		}
	}

	/**
	 * onPause deactivated location, so re-enabling the location layer makes the map call activate
	 * again; cancelling the idle timer here means it only flags a relocate if the screen stays
	 * away for the full 3 hours.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
		aMap.setLocationSource(this);
		aMap.setMyLocationEnabled(true);
		purgeIdleTimer();
		refreshHeadImage();
	}

	/**
	 * Three cases: logged in with a portrait loads it rounded with a border, logged in without one
	 * shows the login head, and logged out shows the unlogin head.
	 */
	private void refreshHeadImage() {
		user = CacheManager.getInstance().getUserOrDefault();
		if (CacheManager.getInstance().isLoggedIn()
				&& !TextUtils.isEmpty(user.getPortrait())) {
			Glide.with(getActivity()).load(user.getPortrait())
					.placeholder(SkinManager.getInstance().getDrawable("skin_main_login_head"))
					.error(SkinManager.getInstance().getDrawable("skin_main_unlogin_head"))
					.transform(CacheManager.getInstance().isLoggedIn()
                            && !TextUtils.isEmpty(user.getPortrait()) ? new RoundedBitmapTransformation(getActivity(), 100, 1, getActivity().getResources().getColor(R.color.gray_divider)) : new RoundedBitmapTransformation(getActivity(), 100))
					.into(headImage);
		} else if (CacheManager.getInstance().isLoggedIn()
				&& TextUtils.isEmpty(user.getPortrait())) {
			headImage.setImageDrawable(SkinManager.getInstance().getDrawable(
					"skin_main_login_head"));
		} else {
			headImage.setImageDrawable(SkinManager.getInstance().getDrawable(
					"skin_main_unlogin_head"));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// deactivate stops and destroys the location client, and its nulled listener makes any
		// late fix be ignored.
		mapView.onPause();
		deactivate();
	}

	/**
	 * 退到后台时启动定时器，到时后需要重新定位
	 */
	@Override
	public void onStop() {
		// The timer starts only when the whole app has left the foreground, not when another
		// screen of the app covers this one.
		super.onStop();
		if (!LeCarShareApplication.isAppInForeground(getActivity().getApplicationContext())) {
			refreshOnStart = false;
			scheduleIdleTimer();
		}
	}

	/**
	 * Reuses a live timer after purging cancelled tasks. purgeIdleTimer nulls the field after
	 * cancel because a cancelled Timer cannot take new tasks.
	 */
	private void scheduleIdleTimer(){
		if (idleTimer != null) {
			idleTimer.purge();
			idleTimer.schedule(new RefreshTimerTask(), REFRESH_INTERVAL_MS);
		} else {
			idleTimer = new Timer();
			idleTimer.schedule(new RefreshTimerTask(), REFRESH_INTERVAL_MS);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// MapView needs its state forwarded so it can restore itself in onCreate.
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(loginReceiver);
		purgeIdleTimer();
	}

	/**
	 * Request code 0 is the search screen. Result 100 means a station was chosen, and result 101
	 * means an address was picked for suggesting a new station.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (null == data)
			return;
		if (requestCode == 0 && resultCode == 100) {
			// 返回的站点定位刷新，查找指定id站点
			LatLng latLng = (LatLng) data.getParcelableExtra("latlng");
			// Stored even if the camera is not moved; after the camera settles, the next fetch
			// lets selectRentStation select it.
			rentStationId = data.getStringExtra("rentsiteId");
			if (!TextUtils.isEmpty(rentStationId) && null != latLng) {
				clearSelection();
				animateCameraTo(latLng);
			}
		} else if (requestCode == 0 && resultCode == 101) {
			// 用户选了地址
			pickedLatLng = (LatLng) data.getParcelableExtra("latlng");
			pickedAddress = data.getStringExtra("address");
			pickedName = data.getStringExtra("name");
			// Marks the pick as fresh; it is reported only if the next station fetch fails, and it
			// is cleared by whichever response comes first.
			hasPickedStation = true;
			if (pickedLatLng != null) {
				if (pickedMarker == null) {
					addPickedMarker(pickedLatLng);
				} else {
					pickedMarker.setPosition(pickedLatLng);
				}
				clearSelection();
				moveCamera(pickedLatLng, DEFAULT_ZOOM);
			}
		}
	}

	/**
	 * Uses the default marker icon, centred on the point, and is kept until the locate button or a
	 * station tap removes it.
	 */
	private void addPickedMarker(LatLng latLng) {
		pickedMarker = aMap.addMarker(new MarkerOptions().position(latLng)
				.anchor(0.5f, 0.5f));
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.main_image_head:
			intent = new Intent(getActivity(), Act_PersonCenter.class);
			startActivity(intent);
			break;
		case R.id.main_ad:
			if (null != activities && activities.getActivities().size() > 0) {
				intent = new Intent(getActivity(), Act_Activities.class);
				intent.putExtra("activities", activities);
				startActivity(intent);
			}
			break;
		case R.id.main_search:
			intent = new Intent(getActivity(), Act_Search.class);
			// Passes the last fix, which is null before the first successful location.
			intent.putExtra("mypos", myLatLng);
			startActivityForResult(intent, 0);
			break;
		// Jumps to the last known fix at once and then requests a new one-shot fix, which
		// recentres again only under the rules in onLocationChanged.
		case R.id.main_locate:
			if (null != myLatLng) {
				animateCameraTo(myLatLng);
			}
			startLocating();
			clearSelection();
			removePickedMarker();
			break;
		case R.id.iv_recommand:
			startActivity(new Intent(getActivity(), Act_RecommandSite.class));
			break;
		case R.id.iv_bubble_close:
			hideBubble();
			break;
		case R.id.rl_mask_container:
			maskContainer.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	// 弹出押金提示Dialog
	private void showDepositDialog() {
		if (null != depositDialog && depositDialog.isShowing()) {
			depositDialog.dismiss();
		}
		depositDialog = new DepositDelayDialog(getActivity(), user.getDepositWarning());
		if (user.isFreeDepositActive() && null != depositDialog
				&& !depositDialog.isShowing() && CacheManager.getInstance().shouldShowDeposit()) {
			depositDialog.show();
			CacheManager.getInstance().saveShowDepositTime();
		}
	}

	/*
	 * 地图事件
	 */
	@Override
	public void onCameraChange(CameraPosition arg0) {

	}

	/**
	 * Stores the settled bounds, then fetches unless a marker tap set skipNextLoad. The flag is
	 * reset either way, so exactly one settle is skipped.
	 */
	@Override
	public void onCameraChangeFinish(CameraPosition arg0) {
		LatLngBounds latlngBounds = aMap.getProjection().getVisibleRegion().latLngBounds;
		LatLng northeast = latlngBounds.northeast;
		LatLng southwest = latlngBounds.southwest;
		maxLat = northeast.latitude;
		maxLng = northeast.longitude;
		minLat = southwest.latitude;
		minLng = southwest.longitude;

		if (!skipNextLoad) {
			scheduleStationFetch();
		}
		skipNextLoad = false;
	}

	/**
	 * Builds the same full layout as getInfoWindow through fillInfoWindow.
	 */
	@Override
	public View getInfoContents(final Marker marker) {
		View layoutView = getActivity().getLayoutInflater().inflate(
				R.layout.rentstation_item, null);
		fillInfoWindow(marker, layoutView);
		return layoutView;
	}

	/**
	 * Only station markers get content; the window is shown only through selectMarker, which is
	 * called with station markers.
	 */
	private void fillInfoWindow(Marker marker, View layoutView){
		TextView nameText = (TextView) layoutView
				.findViewById(R.id.tv_station_name);
		TextView addressText = (TextView) layoutView
				.findViewById(R.id.tv_station_address);
		TextView distanceText = (TextView) layoutView
				.findViewById(R.id.tv_distance);
		TextView availableCountText = (TextView) layoutView
				.findViewById(R.id.tv_available_count);
		TextView remoteReturnText = (TextView) layoutView
				.findViewById(R.id.tv_remote_help);
		RelativeLayout stationNameContainer = (RelativeLayout) layoutView
				.findViewById(R.id.rl_stationname_container);

		// Tapping anywhere in the window that no inner view handles removes the selection.
		layoutView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clearSelection();
			}
		});
		if (marker.getObject() instanceof StationEntity) {
			final StationEntity station = (StationEntity) marker.getObject();
			nameText.setText(station.getName());
			addressText.setText(station.getStreet());
			// calculateLineDistance gives metres between the station and the last fix, and
			// CommonUtils formats it; before any fix the unknown-distance text is shown.
			distanceText
					.setText(myLatLng == null ? getString(R.string.tips_unknown_distance)
							: CommonUtils
									.formatDistanceFloat(AMapUtils
											.calculateLineDistance(
													new LatLng(
															station.getLatitudeValue(),
															station.getLongitudeValue()),
													myLatLng))); // 格式化距离
			availableCountText.setText(station.getUsableRentalCarCount());
			// The return-help link appears only for non-remote stations.
			if (station.isRemote()) {
				remoteReturnText.setVisibility(View.GONE); // 隐藏
			} else {
				remoteReturnText.setVisibility(View.VISIBLE);
				remoteReturnText.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								Act_Web.class);
						intent.putExtra("key_url",
								"https://app.api.rental.example/wap/activity/appReturnCar");
						startActivity(intent);
					}
				});
			}

			stationNameContainer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							Act_StationMap.class);
					intent.putExtra("isOriginPlace", true); // 站点对应的位置查看
					intent.putExtra("stationID", station.getRentalStationID());
					intent.putExtra("title",
							getString(R.string.title_pickmap));
					startActivity(intent);
				}
			});
		}
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View layoutView = getActivity().getLayoutInflater().inflate(
				R.layout.rentstation_item, null);
		fillInfoWindow(marker, layoutView);
		return layoutView;
	}

	/**
	 * Reads the first visible bounds once the map has loaded; this counts toward the fetch
	 * threshold like a camera settle.
	 */
	@Override
	public void onMapLoaded() {
		LatLngBounds latlngBounds = aMap.getProjection().getVisibleRegion().latLngBounds;
		LatLng northeast = latlngBounds.northeast;
		LatLng southwest = latlngBounds.southwest;
		maxLat = northeast.latitude;
		maxLng = northeast.longitude;
		minLat = southwest.latitude;
		minLng = southwest.longitude;
		scheduleStationFetch();
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		if (marker.equals(myPosMarker) || marker.equals(selectedMarker)
				|| marker.equals(pickedMarker)) {
			return true;
		}
		hideBubble();
		clearSelection();
		selectedMarker = marker;
		selectMarker(selectedMarker);
        // Set before the animation so the camera settle it causes does not refetch stations and
        // rebuild the markers under the new selection.
        skipNextLoad = true;
		animateCameraTo(selectedMarker.getPosition());
		removePickedMarker();
		return true;
	}

	private StationEntity getSelectedStation(){
		return (null != selectedMarker) ? (StationEntity) selectedMarker.getObject() : null;
	}

	/**
	 * Runs only until stationsLoaded is set, with no pending update, while attached. It slides the
	 * bubble up 180 dp, swaps the mascot image after 200 ms and calls hideBubble 3 s later.
	 */
	private void showBubble() {
		if (stationsLoaded || needUpdate || getActivity() == null) {
			return;
		}
		//如果有更新不再显示气泡
		int scrollHeight = (DensityUtils.dpToPx(getActivity(), 180));
		ObjectAnimator animator = ObjectAnimator.ofFloat(bubbleContainer,
				"translationY", 0f, -scrollHeight);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						xiaolingImage.setImageResource(R.drawable.ic_xiaoling);
					}
				}, 200);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						hideBubble();
					}
				}, 3000);
			}
		});
		animator.start();
		stationsLoaded = true;
	}

	/**
	 * Runs once after stations have loaded: it makes the bubble visible and slides it down from
	 * its own negative height to its resting place after 200 ms. Map taps, touches, marker taps,
	 * the close button and the 3-second timer call it.
	 */
	private void hideBubble() {
		if (!stationsLoaded || bubbleShown) {
			return;
		}
		bubbleContainer.setVisibility(View.VISIBLE);
		xiaolingImage
				.setImageResource(R.drawable.ic_xiaoling_noboard);
		int offset = -bubbleContainer.getMeasuredHeight();
		ObjectAnimator animator = ObjectAnimator.ofFloat(bubbleContainer,
				"translationY", offset, 0f);
		animator.setStartDelay(200);
		animator.start();
		bubbleShown = true;
	}

	// 根据车的状态显示信息
	private void showStationInfo(StationEntity station) {
		if (null == station) {
			showRecommendIcon();
			remindView.setVisibility(View.GONE);
			carPager.setVisibility(View.GONE);
		} else if (!station.hasUsableCars()) {
			remindView.setVisibility(View.VISIBLE);
			carPager.setVisibility(View.GONE);
			hideRecommendIcon();

			if (null != remindList
					&& !TextUtils.isEmpty(remindList.getRentalStationID())) {
				// 等候提醒状态
				if (station.getRentalStationID().equals(
						remindList.getRentalStationID())) {
					// 显示取消提醒
					remindView.setRemindState(1,
							remindList.getEndTime());
				} else {
					// 同一时间只允许提醒一家，不提醒其它站点
					remindView.setRemindState(2, "");
				}
			} else {
				// 设定提醒状态
				remindView
						.setRemindState(0, "");
			}
		} else {
			loadRentalCars(station.getRentalStationID());
		}
	}

	/**
	 * 请求获取当前站点数据并展示
	 * @param stationId
	 */
	private void loadRentalCars(final String stationId) {
		HashMap<String, String> params = new HashMap<>();
		params.put("stationID", stationId);

		NetworkClient.post("https://app.api.rental.example/stationCars/get", params, new ApiCallback<RentalCarListEntity>(RentalCarListEntity.class) {
            @Override
            public void onEntity(RentalCarListEntity entity) {
                if (isSelectedStation(stationId)) {
                    hideRecommendIcon();
                    List<View> data = buildCarViews(entity);
                    // If no car passes the status filter, the panels keep their previous
                    // visibility.
                    if (data.size() > 0) {
                        if (carAdapter == null) {
                            carAdapter = new CarPagerAdapter(data);
                        } else {
                            carAdapter.setData(data);
                        }

                        if (carPager.getAdapter() == null) {
                            carPager.setAdapter(carAdapter);
                        } else {
                            carAdapter.notifyDataSetChanged();
                        }
                        // Clamps the remembered page to the last one: with index 3 and 2 pages it
                        // shows page 1, and with index 0 and 1 page it shows page 0.
                        if (carPageIndex < carAdapter.getCount() - 1) {
                            carPager.setCurrentItem(carPageIndex);
                        } else {
                            carPager.setCurrentItem(carAdapter.getCount() - 1);
                        }
                        remindView.setVisibility(View.GONE);
                        carPager.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onError(int err_code, String message) {
                DialogUtils.showToast(getActivity(), message);
                showRecommendIcon();
            }

            @Override
            public Dialog getDialog() {
                return null;
            }
        });
	}

	/**
	 * False when nothing is selected, so responses that arrive after clearSelection are ignored.
	 */
	private boolean isSelectedStation(String stationID) {
		return null != selectedMarker ? stationID.equals(((StationEntity) selectedMarker.getObject())
				.getRentalStationID()) : false;
	}

	// 生成可用车辆的视图
	private List<View> buildCarViews(RentalCarListEntity carList) {
		List<View> data = new ArrayList<>();
		List<RentalCarEntity> items = carList.getRentalCars();
		final StationEntity station = carList.getRentalStation();

		for (final RentalCarEntity car : items) {
			if (!"300".equals(car.getStatusCode()))
				continue;
			View itemView = LayoutInflater.from(getActivity()).inflate(
					R.layout.fm_main_carinfo_item, null);
			ImageView carSaleIcon = (ImageView) itemView
					.findViewById(R.id.iv_car_sale);
			ImageView carImage = (ImageView) itemView.findViewById(R.id.iv_car_image);
			TextView carNoText = (TextView) itemView.findViewById(R.id.tv_carno);
			TextView carTypeText = (TextView) itemView
					.findViewById(R.id.tv_cartype);
			TextView carMileText = (TextView) itemView
					.findViewById(R.id.tv_carendurance);
			TextView timeText1 = (TextView) itemView.findViewById(R.id.tv_time1);
			TextView priceText1 = (TextView) itemView.findViewById(R.id.tv_price1);
			TextView priceOrgText1 = (TextView) itemView
					.findViewById(R.id.tv_price_org1);
			TextView priceUnit1 = (TextView) itemView
					.findViewById(R.id.tv_price_unit1);
			TextView timeText2 = (TextView) itemView.findViewById(R.id.tv_time2);
			TextView priceText2 = (TextView) itemView.findViewById(R.id.tv_price2);
			TextView priceOrgText2 = (TextView) itemView
					.findViewById(R.id.tv_price_org2);
			TextView priceUnit2 = (TextView) itemView
					.findViewById(R.id.tv_price_unit2);
			ImageView pricedetailImage = (ImageView) itemView
					.findViewById(R.id.iv_pricedetail);
			TextView usecarText = (TextView) itemView
					.findViewById(R.id.tv_usecar_now);
			carNoText.setText(car.getLicense());
			carTypeText.setText(car.getCarName());
			carMileText.setText(car.getMileageText(getActivity()));

			timeText1.setText(car.getFirstItemTitle());
			priceText1.setText(car.getFirstItemSubtitle());
			priceOrgText1.setText(car.getFirstItemPriceText());
			// Strikes through the original prices; they are shown only in the discounted style
			// below.
			priceOrgText1.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			priceUnit1.setText(car.getFirstPriceLabel());
			timeText2.setText(car.getSecondItemTitle());
			priceText2.setText(car.getSecondItemSubtitle());
			priceOrgText2.setText(car.getSecondItemPriceText());
			priceOrgText2.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			priceUnit2.setText(car.getSecondPriceLabel());
			if (!TextUtils.isEmpty(car.getImage())) {
				Glide.with(getActivity()).load(car.getImage())
						.error(R.drawable.car_default)
						.placeholder(R.drawable.car_default)
						.into(carImage);
			}
			// A station discount or a car without both item flags gives the sale style: icon,
			// struck originals and orange 27 sp prices. Otherwise the prices are plain black 23
			// sp.
			if (station.getStationDiscount().isDiscounted()) {
				carSaleIcon.setVisibility(View.VISIBLE);
				priceOrgText1.setVisibility(View.VISIBLE);
				priceOrgText2.setVisibility(View.VISIBLE);
				priceText1.setTextColor(getResources().getColor(
						R.color.orange_undeal));
				priceText2.setTextColor(getResources().getColor(
						R.color.orange_undeal));
				priceText1.setTextSize(27);
				priceText2.setTextSize(27);
			} else {
				if (car.hasBothItemFlags()) {
					carSaleIcon.setVisibility(View.GONE);
					priceOrgText1.setVisibility(View.GONE);
					priceOrgText2.setVisibility(View.GONE);
					priceText1.setTextColor(getResources().getColor(
							R.color.black));
					priceText2.setTextColor(getResources().getColor(
							R.color.black));
					priceText1.setTextSize(23);
					priceText2.setTextSize(23);
				} else {
					carSaleIcon.setVisibility(View.VISIBLE);
					priceOrgText1.setVisibility(View.VISIBLE);
					priceOrgText2.setVisibility(View.VISIBLE);
					priceText1.setTextColor(getResources().getColor(
							R.color.orange_undeal));
					priceText2.setTextColor(getResources().getColor(
							R.color.orange_undeal));
					priceText1.setTextSize(27);
					priceText2.setTextSize(27);
				}
			}

			usecarText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Renting needs a known position, so the button stops with a toast until the
					// first fix.
					if (null == myLatLng) {
						DialogUtils.showToast(getActivity(),
								R.string.tips_locate_failed);
						return;
					}
					// Proceeds only when requireLogin returns false. Remote stations go to the
					// confirm screen; the others first pick a return station, passing the car and
					// the station coordinates.
					if (!Navigator.requireLogin(getActivity())) {
						if (station.isRemote()) {
							Intent intent = new Intent(getActivity(),
									ActEnsureUserCar.class);
							intent.putExtra("carinfo", car);
							intent.putExtra("getStationInfo", station);
							startActivity(intent);
						} else {
							// 用户自主选择站点
							LatLng stationLatlng = new LatLng(station
									.getLatitudeValue(), station
									.getLongitudeValue());

							Intent intent = new Intent(getActivity(),
									Act_SelectReturnStationMap.class);
							intent.putExtra("rentalCarID",
									car.getRentalCarID());
							intent.putExtra("stationId",
									station.getRentalStationID());
							intent.putExtra("carinfo", car);
							intent.putExtra("getStationInfo", station);
							intent.putExtra("stationLocation",
									stationLatlng);
							startActivity(intent);

						}
					}
				}
			});
			// Each page opens its own price breakdown for that car's rental price.
			pricedetailImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PriceDetailDialog dialog = new PriceDetailDialog(
							getActivity(), car.getRentalPrice());
					dialog.show();
				}
			});
			data.add(itemView);
		}
		return data;
	}

	/*
	 * 定位
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (locationListener == null || null == amapLocation
				|| amapLocation == null)
			return;
		if (amapLocation.getErrorCode() == 0) { // 定位成功
			LatLng latLng = new LatLng(amapLocation.getLatitude(),
					amapLocation.getLongitude());
			// Must run before myLatLng is overwritten, because it compares the new fix with the
			// previous one.
			boolean isMoved = isLocationMoved(latLng);
			myLatLng = latLng;
			if (null != myPosMarker) {
				myPosMarker.setPosition(latLng);
			} else {
				addMyPosMarker(latLng);
			}

			String city = amapLocation.getCity();
			// Caches the city name from each successful fix.
			CacheManager.getInstance().setCity(city);
			// 第一次定位成功或需要重新定位时，移动地图到定位点
			if (!firstLocated || isMoved) {
				moveCamera(latLng, DEFAULT_ZOOM);
				if (needRelocate) {
					clearSelection();
				}
				firstLocated = true;
				needRelocate = false;
			}
		}
	}

	// 与上次定位相距超过500米，或已标记需要重新定位时返回true
	private boolean isLocationMoved(LatLng nowLoc) {
		needRelocate = (null == myLatLng ? true : AMapUtils.calculateLineDistance(nowLoc,
				myLatLng) > MOVE_THRESHOLD_M) || needRelocate;
		return needRelocate;
	}

	/**
	 * The map calls this when the location layer is enabled, at initMap and again in each
	 * onResume.
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		locationListener = listener;
		startLocating();
	}

	/**
	 * The one-shot option makes each call yield a single fix, so the locate button calls this
	 * again to refresh.
	 */
	private void startLocating() {
		if (null == locationClient) {
			locationClient = new AMapLocationClient(getActivity()
					.getApplicationContext());
		}
		locationClient.setLocationListener(this);
		locationClient.setLocationOption(locationOption);
		locationClient.startLocation();
	}

	/**
	 * Called by the map and directly from onPause; it tears the client down fully so startLocating
	 * builds a new one.
	 */
	@Override
	public void deactivate() {
		locationListener = null;
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.unRegisterLocationListener(this);
			locationClient.onDestroy();
			locationClient = null;
		}
	}

	/*
	 * 点击地图的某一个位置，infowindow会消失，但是我们要隐藏掉
	 */
	@Override
	public void onMapClick(LatLng arg0) {
		hideBubble();
		clearSelection();
	}

	/*
	 * 地图移动动画
	 */
	private void animateCameraTo(LatLng loc) {
		CameraUpdate cameraUpdate = CameraUpdateFactory
				.newCameraPosition(new CameraPosition(loc, aMap
						.getCameraPosition().zoom, 0.0f, 0.0f));
		aMap.animateCamera(cameraUpdate);
	}

	/*
	 * 地图移动动画
	 */
	private void moveCamera(LatLng loc, float zoom) {
		CameraUpdate cameraUpdate = CameraUpdateFactory
				.newCameraPosition(new CameraPosition(loc, zoom, 0.0f, 0.0f));
		aMap.animateCamera(cameraUpdate);
	}

	private void addMyPosMarker(LatLng location) {
		myPosMarker = aMap.addMarker(new MarkerOptions().position(location)
				.anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mypos)));
	}

	/**
	 * Nulled even when no marker exists, so later taps and results see a clean state.
	 */
	private void removePickedMarker() {
		if (pickedMarker != null) {
			pickedMarker.destroy();
		}
		pickedMarker = null;
	}

	/**
	 * No-op when nothing is selected. Otherwise it hides the window, rebuilds the station's marker
	 * with the selected flag cleared, resets the pager and shows the empty state.
	 */
	private void clearSelection() {
		if (selectedMarker != null) {
			if (selectedMarker.isInfoWindowShown()) {
				selectedMarker.hideInfoWindow();
			}
			StationEntity oldStation = (StationEntity) selectedMarker.getObject();
			if (null != oldStation) {
				oldStation.setSelected(false);
				StationEntity.createMarker(oldStation, aMap, getContext(),
						0);
			}
			selectedMarker = null;
			resetCarPage();
			showStationInfo((StationEntity) null);
		}
	}

	public void resetCarPage() {
		carPageIndex = 0;
		carPager.setCurrentItem(carPageIndex); // 切到第0页
	}

	/**
	 * Raises the marker above all others by setting its z-index to Integer.MAX_VALUE as a float,
	 * about 2.1e9, then fills the bottom panel for the station.
	 */
	private void selectMarker(Marker marker) {
		if (marker != null) {
			marker.showInfoWindow();
			StationEntity station = (StationEntity) marker.getObject();
			station.setSelected(true);
			StationEntity.createMarker(station, aMap, getContext(),
					0);
			marker.setZIndex(Integer.MAX_VALUE * 1.0f);
			showStationInfo(station);
		}
	}

	/**
	 * The bright icon marks that activities exist; loadActivities calls this with the result.
	 */
	public void setAdIcon(boolean isActivity){
		if (null != adImage) {
			if (isActivity) {
				adImage.setImageDrawable(SkinManager.getInstance().getDrawable("skin_bright_activity"));
			} else {
				adImage.setImageDrawable(SkinManager.getInstance().getDrawable("skin_dark_activity"));
			}
		}
	}

	/*
	 * 提醒
	 */
	@Override
	public void onCancelRemindClick() {
		if (null != remindList) {
			cancelRemind(remindList.getRemindID());
		}
	}

	@Override
	public void onSetRemindClick() {
		showReminderDialog();
	}

	private View createReminderView() {
		return LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_reminder_time, null);
	}

	/**
	 * Holds the dialog's views; createView must run before selectedMinutes because selectedMinutes
	 * reads timeGroup.
	 */
	class ReminderTimeHelper {
		RadioGroup timeGroup;
		TextView unconfirmText;
		View reminderView;
		/**
		 * First button, or any unknown id, gives 30 minutes; second gives 45; third gives 60.
		 */
		public int selectedMinutes() {
			int selectedId = timeGroup.getCheckedRadioButtonId();
			int minutes;
			switch (selectedId) {
			case R.id.radio_first:
			default:
				minutes = 30;
				break;
			case R.id.radio_second:
				minutes = 45;
				break;
			case R.id.radio_third:
				minutes = 60;
				break;
			}
			return minutes;
		}

		/**
		 * The first option is checked by default. The auth link appears only while the license is
		 * unconfirmed; it opens verification and closes the dialog.
		 */
		public View createView(Context ctx) {
			UserInfoEntity.User user = CacheManager.getInstance()
					.getUserOrDefault();
			reminderView = LayoutInflater.from(ctx).inflate(
					R.layout.dialog_reminder_time, null);
			unconfirmText = (TextView) reminderView
					.findViewById(R.id.tv_remind_unconfirm);
			unconfirmText.getPaint().setFlags(
					Paint.UNDERLINE_TEXT_FLAG);
			timeGroup = (RadioGroup) reminderView.findViewById(R.id.radio_group);
			timeGroup.check(R.id.radio_first); // 默认勾选第一个
			if (user != null
					&& user.getAuthLicense().isAuthUnconfirmed() ) {
				unconfirmText.setVisibility(View.VISIBLE);
				unconfirmText.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								Act_IdAuth.class);
						startActivity(intent);
						if (null != reminderDialog) {
							reminderDialog.dismiss();
						}
					}
				});
			} else {
				unconfirmText.setVisibility(View.GONE);
			}
			return reminderView;
		}
	}

	/**
	 * Needs login. The dialog is built once and reused, so the last radio choice stays when it is
	 * shown again.
	 */
	private void showReminderDialog() {
		if (Navigator.requireLogin(getActivity()))
			return;
		SendGPSService.start(getActivity(), "2");
		if (null != reminderDialog) {
			reminderDialog.show();
		} else {
			reminderDialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.tips_remind_choose_time).setView(reminderHelper.createView(getActivity()))
					.setPositiveButton(R.string.tips_btn_confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Sends the minutes as a string, for example "45", for the station
							// still selected when confirm is tapped.
							if (selectedMarker != null) {
								addRemind(
										(StationEntity) selectedMarker.getObject(),
										"" + reminderHelper.selectedMinutes());// 设定提醒分钟数
							}
						}
					}).setNegativeButton(R.string.tips_btn_cancel, null)
					.create();
			reminderDialog.show();
		}
	}

	/**
	 * 请求网络获取 loadRemind 信息
	 * @param station
	 */
	private void loadRemind(StationEntity station) {
		HashMap<String, String> params = new HashMap<>();
		params.put("userID", CacheManager.getInstance()
				.getUserID());
		if (null != station && station.hasUsableCars()) {
			params.put("rentalStationID", station.getRentalStationID());
		}
		NetworkClient.post(
				"https://app.api.rental.example/remind/rentalStation/list", params,
				remindCallback);
	}

	/**
	 * Shared by load and add so both responses replace remindList and redraw the selected
	 * station's panel with the new reminder state.
	 */
	private ApiCallback<RemindListEntity> remindCallback = new ApiCallback<RemindListEntity>(RemindListEntity.class) {
        @Override
        public void onEntity(RemindListEntity entity) {
            remindList = entity;
            showStationInfo(getSelectedStation());
        }

        @Override
        public void onError(int err_code, String message) {
            DialogUtils.showToast(getActivity(), message);
        }

        @Override
        public Dialog getDialog() {
            return null;
        }
    };

	/**
	 * 请求网络 添加 reminder
	 * @param station
	 * @param minute
	 */
	private void addRemind(StationEntity station, String minute) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userID", CacheManager.getInstance()
				.getUserID());
		params.put("rentalStationID", station.getRentalStationID());
		params.put("minute", minute);

		NetworkClient.post(
				"https://app.api.rental.example/remind/rentalStation/add", params,
				remindCallback);
	}

	/**
	 * 请求网络-取消 reminder
	 * @param remindID
	 */
	private void cancelRemind(String remindID) {
		if (Navigator.requireLogin(getActivity()))
			return;
		HashMap<String, String> params = new HashMap<>();
		params.put("userID", CacheManager.getInstance()
				.getUserID());
		params.put("remindID", remindID);

		NetworkClient.post(
				"https://app.api.rental.example/remind/rentalStation/cancel", params,
				new ApiCallback<BaseEntity>(BaseEntity.class) {
                    @Override
                    public void onEntity(BaseEntity entity) {
                        loadRemind((StationEntity) null);
                        showStationInfo(getSelectedStation());
                    }

                    @Override
                    public void onError(int err_code, String message) {
                        DialogUtils.showToast(getActivity(), message);
                    }

                    @Override
                    public Dialog getDialog() {
                        return null;
                    }
                });
	}

	/**
	 * Runs on the Timer's own thread and only sets the flag, so the next fix recentres the map and
	 * clears the selection.
	 */
	public class RefreshTimerTask extends TimerTask {
		@Override
		public void run() {
			needRelocate = true;
		}
	}

	/**
	 * Cancel drops the pending 3-hour task; the field is nulled so scheduleIdleTimer creates a
	 * fresh Timer.
	 */
	public void purgeIdleTimer(){
		if (null != idleTimer) {
			idleTimer.cancel();
			idleTimer.purge();
			idleTimer = null;
		}
	}

	/*
	 * 触摸地图时处理气泡
	 */
	@Override
	public void onTouch(MotionEvent arg0) {
		hideBubble();
	}

	/*
	 * 定位设置
	 */
	private void configureLocationOption() {
		locationOption = new AMapLocationClientOption();
		//设置是否允许模拟位置
		locationOption.setMockEnable(false);
		//设置是否开启wifi扫描
		locationOption.setWifiActiveScan(false);
		// 设置是否开启缓存
		locationOption.setLocationCacheEnable(true);
		//设置低功耗定位模式
		locationOption.setLocationMode(AMapLocationMode.Battery_Saving);
		// One fix per startLocating call; there is no continuous tracking.
		locationOption.setOnceLocation(true);
	}

	/**
	 * Non-empty activities build the ad from the first entry, and the deposit dialog follows only
	 * when that ad is clicked; empty lists and errors go straight to the deposit dialog with the
	 * dark icon.
	 */
	private void loadActivities() {
		NetworkClient.post("https://app.api.rental.example/activity/list", null, new ApiCallback<ActivitiesEntity>(ActivitiesEntity.class) {
            @Override
            public void onEntity(ActivitiesEntity entity) {
                activities = entity;
                if (activities.getActivities().size() > 0) {
                    setAdIcon(true);
                    if (null != adDialog && adDialog.isShowing()) {
                        adDialog.dismiss();
                    }
                    adDialog = new AdDialog(getActivity(), (ActivityEntity) activities.getActivities().get(0));
                    adDialog.setOnAdClickListener(new AdDialog.OnAdClickListener() {
                        @Override
                        public void onAdClick(View view) {
                            CacheManager.getInstance().saveShowAdTime();
                            showDepositDialog();
                        }
                    });
                    if (CacheManager.getInstance().shouldShowAd()) {
                        showAdDialog();
                    }
                } else {
                    setAdIcon(false);
                    showDepositDialog();
                }
            }

            @Override
            public void onError(int err_code, String message) {
                showDepositDialog();
                setAdIcon(false);
            }

            @Override
            public Dialog getDialog() {
                return null;
            }
        });
	}
	/**
	 * Shows the ad only when one has been built and it is not already on screen.
	 */
	public void showAdDialog() {
		if (null != adDialog && !adDialog.isShowing()) {
			adDialog.show();
		}
	}
}
