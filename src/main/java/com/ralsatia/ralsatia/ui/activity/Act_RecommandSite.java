/*
 * Lets the user choose a place to recommend as a station, either from nearby points of interest or
 * by typed search. A single battery-saving AMap fix fills the current address and starts a POI
 * search within 3000 m, and its results fill the nearby list. Tapping the search entry animates
 * into search mode, where each non-empty keystroke requests input tips. The searchMode flag is
 * shared state: it decides which list receives results, which list accepts clicks, whether the
 * nearby list takes touches, and what Back does. Every choice opens Act_RecommandSiteReason with
 * request code 0, and a RESULT_OK reply closes this screen.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.adapter.RecommandTipAdapter;
import com.ralsatia.ralsatia.bean.AMapSearchEntity;
import com.ralsatia.ralsatia.bean.TipItemEntity;
import com.ralsatia.ralsatia.network.ApiCallback;
import com.ralsatia.ralsatia.network.NetworkClient;
import com.ralsatia.ralsatia.ui.BaseActivity;
import com.ralsatia.ralsatia.util.CacheManager;
import com.ralsatia.ralsatia.util.DensityUtils;
import com.ralsatia.ralsatia.util.DialogUtils;
import com.ralsatia.ralsatia.util.TipsUrlBuilder;

import java.io.Serializable;
import java.util.ArrayList;

public class Act_RecommandSite extends BaseActivity implements View.OnClickListener, AMapLocationListener, PoiSearch.OnPoiSearchListener {
	public AMapLocationClient locationClient = null;
	public AMapLocationClientOption locationOption = null;
	private TextView titleView;
	private ImageView backButton;
	private EditText searchEditText;

	private TextView exitSearchButton;
	private ListView nearbyListView;
	private ListView searchListView;

	private RecommandTipAdapter nearbyAdapter;
	private RecommandTipAdapter searchAdapter;

	//内容上移的高度(dp)
	private int barHeightDp = 47;
	//列表左右内边距(dp)
	private int paddingDp = 10;

	/**
	 * Set only by a successful fix. While it is null, tapping the current-place text does nothing.
	 */
	private AMapLocation currentLocation;
	//是否处于搜索模式
	private boolean searchMode = false;
	//动画容器
	private RelativeLayout contentContainer;
	//附近模式容器
	private LinearLayout nearbyModeContainer;
	//搜索模式容器
	private LinearLayout searchModeContainer;
	//搜索入口输入框
	private EditText placeEditText;
	//重新定位容器
	private LinearLayout relocateContainer;
	//重新定位
	private ImageView relocateIcon;
	//重新定位
	private TextView relocateText;
	//当前位置
	private TextView locationText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_recommandsite);
		initViews();
		initLocationOption();
		startLocation();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.top_title_title);
		titleView.setText(R.string.title_recommend_station);
		backButton = (ImageView) findViewById(R.id.top_title_back);
		backButton.setOnClickListener(this);
		contentContainer = (RelativeLayout) findViewById(R.id.rl_content_container);
		nearbyModeContainer = (LinearLayout) findViewById(R.id.ll_nearbymode_container);
		placeEditText = (EditText) findViewById(R.id.et_search);
		placeEditText.setOnClickListener(this);
		relocateContainer = (LinearLayout) findViewById(R.id.ll_relocate_container);
		relocateContainer.setOnClickListener(this);
		relocateText = (TextView) findViewById(R.id.tv_relocate);
		relocateIcon = (ImageView) findViewById(R.id.iv_relocate);
		locationText = (TextView) findViewById(R.id.tv_recommand_place);
		locationText.setOnClickListener(this);
		nearbyListView = (ListView) findViewById(R.id.lv_nearby);
		nearbyAdapter = new RecommandTipAdapter(this);
		nearbyListView.setAdapter(nearbyAdapter);
		nearbyListView.setOnItemClickListener(nearbyItemClickListener);
		// Returning true consumes every touch, so the nearby list neither scrolls nor reacts to
		// taps while search mode is on.
		nearbyListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return searchMode;
			}
		});
		searchModeContainer = (LinearLayout) findViewById(R.id.ll_searchmode_container);
		searchEditText = (EditText) findViewById(R.id.et_searchmode_search);
		searchEditText.addTextChangedListener(searchTextWatcher);
		exitSearchButton = (TextView) findViewById(R.id.tv_exit_searchmode);
		exitSearchButton.setOnClickListener(this);
		searchListView = (ListView) findViewById(R.id.lv_search);
		searchAdapter = new RecommandTipAdapter(this);
		searchListView.setAdapter(searchAdapter);
		searchListView.setOnItemClickListener(searchItemClickListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyLocation();
	}

	/**
	 * Nulling the client after destroying it lets startLocation build a fresh one if location is
	 * requested again.
	 */
	private void destroyLocation() {
		if (null != locationClient) {
			/**
			 * 如果AMapLocationClient是在当前Activity实例化的，
			 * 在Activity的onDestroy中一定要执行AMapLocationClient的onDestroy
			 */
			locationClient.stopLocation();
			locationClient.unRegisterLocationListener(this);
			locationClient.onDestroy();
			locationClient = null;
		}
	}

	private void startLocation() {
		// The relocate control is dimmed until onLocationChanged restores its normal look, whether
		// or not the fix succeeded.
		relocateText.setTextColor(getResources().getColor(R.color.gray_new_version2));
		relocateIcon.setImageResource(R.drawable.ic_relocate_dark);

		if (null == locationClient) {
			// The client is reused across relocate taps. Because the option asks for a single fix,
			// each start yields one result.
			locationClient = new AMapLocationClient(this.getApplicationContext());
		}
		// 设置定位监听
		locationClient.setLocationListener(this);
		// 设置定位参数
		locationClient.setLocationOption(locationOption);
		// 启动定位
		locationClient.startLocation();
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		if (aMapLocation != null) {
			// An error code of 0 means a valid fix. Any other code shows the location-closed text
			// and a failure toast.
			if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
				//保存
				currentLocation = aMapLocation;
				//位置
				LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
				locationText.setText(aMapLocation.getAddress());
				searchPoi(latLng);
			} else {
				locationText.setText(R.string.tips_locate_closed);
				DialogUtils.showToast(this, R.string.tips_locate_failed);
			}
		}
		// Runs for every callback, including a null location, so the relocate control never stays
		// dimmed.
		relocateText.setTextColor(getResources().getColor(R.color.relocate_btn));
		relocateIcon.setImageResource(R.drawable.ic_relocate);
	}

	private void searchPoi(LatLng latLng) {
		// Empty keyword, type and city strings make the 3000 m radius around the fix the only
		// filter. At most 10 results come back, from page 1.
		PoiSearch.Query query = new PoiSearch.Query("", "", "");
		query.setPageSize(10);
		query.setPageNum(1);
		PoiSearch poiSearch = new PoiSearch(this, query);
		poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latLng.latitude, latLng.longitude), 3000));
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_exit_searchmode:
				if (searchMode) {
					exitSearchMode();
				}
				break;
			case R.id.tv_recommand_place:
				recommendCurrentPlace();
				break;
			case R.id.ll_relocate_container:
				startLocation();
				break;
			case R.id.et_search:
				if (!searchMode) {
					enterSearchMode();
				}
				break;
			case R.id.top_title_back:
				finish();
				break;
		}
	}

	private void recommendCurrentPlace() {
		//把当前地点写出
		if (currentLocation != null) {
			TipItemEntity entity = new TipItemEntity(currentLocation);
			Intent intent = new Intent(Act_RecommandSite.this, Act_RecommandSiteReason.class);
			intent.putExtra("address", entity);
			startActivityForResult(intent, 0);
		}
	}


	private void exitSearchMode() {
		searchMode = false;
		// dp values convert to pixels at run time. The 47 dp bar height sets both the vertical
		// shift and the list's bottom padding.
		final int horizontalPadding = DensityUtils.dpToPx(this, paddingDp);
		final int barHeight = DensityUtils.dpToPx(this, barHeightDp);
		//经过动画之后的大小
		int editWidth = searchEditText.getMeasuredWidth();
		int normalWidth = placeEditText.getMeasuredWidth();

		float scale = normalWidth * 10 / editWidth / 10;
		// A pivot X of 0 keeps the field's left edge fixed, so it shrinks toward the left.
		searchEditText.setPivotX(0);
		searchEditText.setPivotY(0.5f);
		ObjectAnimator scaleEditAnim = ObjectAnimator.ofFloat(searchEditText, "scaleX", 1.0f, scale);// 数值修改
		scaleEditAnim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Clearing the text here fires the TextWatcher, but the empty string is ignored
				// there, so no tip request goes out.
				searchModeContainer.setVisibility(View.INVISIBLE);
				nearbyModeContainer.setClickable(true);
				nearbyModeContainer.setClickable(true);
				relocateContainer.setEnabled(true);
				placeEditText.setClickable(true);
				searchEditText.setText("");
				locationText.setClickable(true);
				searchAdapter.clear();
				hideKeyboard();
				searchMode = false;
			}
		});
		exitSearchButton.setPivotY(0.5f);
		exitSearchButton.setPivotX(1f);
		ObjectAnimator scaleExitAnim = ObjectAnimator.ofFloat(exitSearchButton, "scaleX", 1.0f, 0);// 数值修改
		ObjectAnimator translateAnim = ObjectAnimator.ofFloat(contentContainer, "translationY", -barHeight, 0);// 下移复位
		translateAnim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Restores the bottom padding that enterSearchMode removed, once the content is
				// back in its resting place.
				nearbyListView.setPadding(horizontalPadding, 0, horizontalPadding, barHeight);
			}
		});
		AnimatorSet animatorSet = new AnimatorSet();
		// The exit button and the search field shrink together, and the content slides down only
		// afterwards. Each animation lasts 200 ms, so the whole exit takes about 400 ms.
		animatorSet.play(scaleExitAnim).with(scaleEditAnim);
		animatorSet.play(scaleEditAnim).before(translateAnim);

		animatorSet.setDuration(200);
		animatorSet.start();
	}

	@Override
	public void onBackPressed() {
		// In search mode, Back leaves search mode instead of closing the screen.
		if (searchMode) {
			exitSearchMode();
			return;
		}
		super.onBackPressed();
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
	}

	private void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED asks for the keyboard even though no physical tap on the field opened it.
		imm.showSoftInput(searchEditText, InputMethodManager.SHOW_FORCED);
	}

	private void enterSearchMode() {
		searchMode = true;
		final int horizontalPadding = DensityUtils.dpToPx(this, paddingDp);
		final int barHeight = DensityUtils.dpToPx(this, barHeightDp);
		int editWidth = searchEditText.getMeasuredWidth();
		int normalWidth = placeEditText.getMeasuredWidth();
		float scale = normalWidth * 10 / editWidth / 10;
		//平移动画
		ObjectAnimator translateAnim = ObjectAnimator.ofFloat(contentContainer, "translationY", 0, -barHeight);// 上移
		translateAnim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				searchModeContainer.setVisibility(View.VISIBLE);
				nearbyModeContainer.setClickable(false);
				nearbyModeContainer.setClickable(false);
				relocateContainer.setEnabled(false);
				locationText.setClickable(false);
				nearbyListView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
			}
		});
		//缩放动画
		ObjectAnimator scaleEditAnim = ObjectAnimator.ofFloat(searchEditText, "scaleX", scale, 1.0f);
		//关闭拉伸动画
		ObjectAnimator scaleExitAnim = ObjectAnimator.ofFloat(exitSearchButton, "scaleX", 0, 1.0f);// 数值修改
		scaleExitAnim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Focus comes before the keyboard request, so input goes to the search field once
				// the grow animation ends.
				searchEditText.requestFocus();
				showKeyboard();
				searchMode = true;
				showKeyboard();
			}
		});
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.play(scaleEditAnim).with(scaleExitAnim);
		// Order is the reverse of exit: the content slides up first, then the field and the exit
		// button grow together.
		animatorSet.play(scaleEditAnim).after(translateAnim);

		animatorSet.setDuration(200);
		animatorSet.start();
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {

	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// A failed search delivers a null result, which gives an empty list.
		ArrayList<PoiItem> poiItems = result != null ? result.getPois() : null;
		// A null or empty POI list becomes an empty list, which clears the target adapter.
		ArrayList<TipItemEntity> entityItems = convertPoiItems(poiItems);
		showPoiResults(entityItems);
	}

	private void showPoiResults(ArrayList<TipItemEntity> entityItems) {
		// The target list is chosen by the mode when results arrive, not when the request was
		// made.
		if (searchMode) {
			searchAdapter.clear();
			searchAdapter.addAll(entityItems);
		} else {
			nearbyAdapter.clear();
			nearbyAdapter.addAll(entityItems);
		}
	}

	private ArrayList<TipItemEntity> convertPoiItems(ArrayList<PoiItem> poiItems) {
		ArrayList<TipItemEntity> items = new ArrayList<TipItemEntity>();
		if (poiItems != null && poiItems.size() > 0) {
			for (PoiItem poiItem : poiItems) {
				items.add(new TipItemEntity(poiItem));
			}
		}
		return items;
	}


	/**
	 * Sends a GET built from the keywords and the cached city. Failures are ignored, and a null
	 * dialog means no loading indicator.
	 */
	protected void searchTips(String keywords) {
		NetworkClient.get(TipsUrlBuilder.buildInputTipsUrl(this, keywords, CacheManager.getInstance().getCity()),
				new ApiCallback<AMapSearchEntity>(AMapSearchEntity.class) {
					@Override
					public void onEntity(AMapSearchEntity entity) {
						ArrayList<TipItemEntity> tips = new ArrayList<TipItemEntity>();
						TipItemEntity tip;
						for (int i = 0, l = entity.getTips().size(); i < l; i++) {
							tip = entity.getTips().get(i);
							// Tips missing either an address or a location are dropped before
							// display.
							if (TextUtils.isEmpty(tip.getAddress()) || TextUtils.isEmpty(tip.getLocation())) {
								continue;
							}
							tips.add(tip);
						}
						showPoiResults(tips);
					}

					@Override
					public void onError(int code, String message) {
					}

					@Override
					public Dialog getDialog() {
						return null;
					}

					@Override
					public String preprocessResponse(String responseString) {
						// Keeps the text before the first '[' and after the last ']', and turns
						// any brackets between them into double quotes. For example,
						// {"tips":[{"a":[]}]} becomes {"tips":[{"a":""}]}. A '[' must come before
						// a ']'.
						int posLeft = responseString.indexOf("[");
						int posRight = responseString.lastIndexOf("]");
						String region = responseString.substring(posLeft + 1, posRight);
						region = region.replace('[', '"');
						region = region.replace(']', '"');
						return responseString.substring(0, posLeft + 1) + region + responseString.substring(posRight);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// All three launches use request code 0, so any confirmed recommendation closes this
		// screen as well.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			finish();
		}
	}

	private AdapterView.OnItemClickListener searchItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (searchMode) {
				Intent intent = new Intent(Act_RecommandSite.this, Act_RecommandSiteReason.class);
				// The cast makes putExtra use its Serializable overload for the adapter's Object
				// item.
				intent.putExtra("address", (Serializable) searchAdapter.getItem(position));
				startActivityForResult(intent, 0);
			}
		}
	};

	private AdapterView.OnItemClickListener nearbyItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Ignored in search mode, although the touch listener already blocks such taps.
			if (!searchMode) {
				Intent intent = new Intent(Act_RecommandSite.this, Act_RecommandSiteReason.class);
				intent.putExtra("address", (Serializable) nearbyAdapter.getItem(position));
				startActivityForResult(intent, 0);
			}
		}
	};

	private TextWatcher searchTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Every change that leaves non-empty text sends a new tip request, and clearing the
			// field sends none.
			if (!TextUtils.isEmpty(s.toString())) {
				searchTips(s.toString());
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * 初始化定位参数配置
	 */
	private void initLocationOption() {
		// Asks for one cached-allowed fix in battery-saving mode, with mock locations and active
		// Wi-Fi scans turned off.
		locationOption = new AMapLocationClientOption();
		// 设置是否允许模拟位置,默认为false，不允许模拟位置
		locationOption.setMockEnable(false);
		// 设置是否主动刷新wifi扫描
		locationOption.setWifiActiveScan(false);
		// 设置是否开启定位缓存机制
		locationOption.setLocationCacheEnable(true);
		//设置定位模式为低功耗模式
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
		// 设置为单次定位
		locationOption.setOnceLocation(true);
	}

}
