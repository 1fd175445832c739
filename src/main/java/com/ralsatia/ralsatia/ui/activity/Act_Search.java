/*
 * Lets the user search for a place, either a rental site (origin mode, the default) or a return
 * site, and hands the chosen place back to the caller. In origin mode, an empty search box shows
 * the saved search history, or if there is none, map POIs within 3000 m of the position passed in.
 * Return mode keeps the list hidden until the user types. Typed text queries the input-tips web
 * service; results without an ID or position are dropped and the rest are shown through one shared
 * adapter. Picking a row puts its coordinates, name and address into the launching intent and
 * finishes with result code 101, saving the row to history in origin mode, while back finishes
 * with RESULT_OK. isNearby and originPlace together choose the prompt text above the list.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.adapter.SearchTipAdapter;
import com.ralsatia.ralsatia.bean.AMapSearchEntity;
import com.ralsatia.ralsatia.bean.StationEntity;
import com.ralsatia.ralsatia.bean.TipItemEntity;
import com.ralsatia.ralsatia.network.ApiCallback;
import com.ralsatia.ralsatia.network.LoadingController;
import com.ralsatia.ralsatia.network.NetworkClient;
import com.ralsatia.ralsatia.ui.BaseActivity;
import com.ralsatia.ralsatia.util.CacheManager;
import com.ralsatia.ralsatia.util.DialogUtils;
import com.ralsatia.ralsatia.util.TipsUrlBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Act_Search extends BaseActivity implements TextWatcher, View.OnClickListener, PoiSearch.OnPoiSearchListener, LoadingController.RetryListener {

	private TextView titleView;
	private ImageView backButton;
	private View headerView;
	private View footerView;
	private TextView promptView;
	private TextView recommendPlaceView;

	private ListView resultList;
	private RelativeLayout contentLayout;
	private SearchTipAdapter resultAdapter;
	private EditText searchInput;

	private LoadingController loadingHelper;

	/**
	 * The launching intent is reused as the result intent, so any extras the caller set come back
	 * along with the added selection.
	 */
	private Intent resultIntent;

	public final static String EXTRA_MY_POS = "mypos";
	public final static String EXTRA_LATLNG = "latlng";
	public final static String EXTRA_NAME = "name";
	public final static String EXTRA_ADDRESS = "address";
	public final static String EXTRA_RENTSITE_ID = "rentsiteId";
	public final static String EXTRA_IS_ORIGIN_PLACE = "isOriginPlace";

	/**
	 * May arrive null; in origin mode it is then replaced by (0,0).
	 */
	private LatLng myPosition;
	private TipItemEntity selectedTip;

	/**
	 * 地点状态
	 */
	private boolean isNearby = true, originPlace = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.search_list);

		resultIntent = getIntent();
		myPosition = resultIntent.getParcelableExtra(EXTRA_MY_POS);
		originPlace = resultIntent.getBooleanExtra(EXTRA_IS_ORIGIN_PLACE, true);

		// initViews must run first because loadInitialList uses promptView, resultAdapter and
		// footerView.
		initViews();

		loadInitialList();
	}

	private void loadInitialList() {
		// Return mode loads nothing here; its list stays hidden until results arrive.
		if (originPlace) {
			if (myPosition == null) {
				DialogUtils.showToast(this, R.string.tips_locate_failed);
				// After this fallback myPosition is never null, so with no history the nearby
				// search below runs around (0,0).
				myPosition = new LatLng(0, 0);
			}

			// History takes priority over the nearby search and gets the clear-history footer.
			if (CacheManager.getInstance().hasSearchHistory()) {
				promptView.setText(R.string.search_history);
				resultAdapter.setLocateMode(false);
				resultAdapter.clear();
				resultList.addFooterView(footerView);

				List<TipItemEntity> list = CacheManager.getInstance().getSearchHistory();
				// 使用旧版归并排序，避免比较器不一致时抛出异常
				System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
				Collections.sort(list);
				resultAdapter.addAll(list);
				// The adapter is set again after adding the footer, because older ListView
				// versions only show footers added before setAdapter.
				resultList.setAdapter(resultAdapter);
			} else if (myPosition != null) {
				searchNearby(myPosition);
			}

		}
	}

	private void initViews() {
		// A retry from the loading container calls onRetry below.
		loadingHelper = new LoadingController(this, findViewById(R.id.loading_container));
		loadingHelper.setRetryListener(this);

		titleView = (TextView) findViewById(R.id.top_title_title);
		backButton = (ImageView) findViewById(R.id.top_title_back);
		backButton.setOnClickListener(this);

		contentLayout = (RelativeLayout) findViewById(R.id.rl_search_content);

		recommendPlaceView = (TextView) findViewById(R.id.tv_recommand_place);

		headerView = LayoutInflater.from(this).inflate(R.layout.search_list_header, null);
		footerView = LayoutInflater.from(this).inflate(R.layout.footerview_clearsearch, null);
		// Clearing history empties the list, drops the footer and the stored history, then
		// reloads, which in origin mode now falls through to the nearby search.
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resultAdapter.clear();
				resultList.removeFooterView(footerView);
				CacheManager.getInstance().clearSearchHistory();

				loadInitialList();
			}
		});

		promptView = (TextView) headerView.findViewById(R.id.search_prompt);
		resultList = (ListView) findViewById(R.id.search_listview);
		// The header is added before the adapter is set further down, which older ListView
		// versions require.
		resultList.addHeaderView(headerView);

		searchInput = (EditText) findViewById(R.id.search_searchview);
		if (!originPlace) {
			titleView.setText(R.string.title_search_returncarsite);
			searchInput.setHint(R.string.input_search_return_hint);
			// Hidden until showResults makes the list visible again.
			resultList.setVisibility(View.GONE);
		} else {
			searchInput.setHint(R.string.input_search_hint);
			titleView.setText(R.string.title_search_rentsite);
		}
		searchInput.addTextChangedListener(this);

		resultAdapter = new SearchTipAdapter(Act_Search.this);
		resultList.setAdapter(resultAdapter);

		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
				// Header rows are ignored, and the adapter index is the position minus the header
				// count; e.g. with one header, a tap at position 3 selects item 2.
				if (position >= resultList.getHeaderViewsCount()) {
					selectedTip = (TipItemEntity) resultAdapter.getItem(position - resultList.getHeaderViewsCount());

					// Position is "longitude,latitude": index 1 becomes latitude and index 0
					// becomes longitude.
					String[] searchPosition = selectedTip.getPosition().split(",");

					LatLng latlng = new LatLng(Double.parseDouble(searchPosition[1]), Double.parseDouble(searchPosition[0]));

					if (originPlace) {
						CacheManager.getInstance().saveSearchHistory(selectedTip);
					}

					resultIntent.putExtra(EXTRA_LATLNG, latlng);
					resultIntent.putExtra(EXTRA_NAME, selectedTip.getPoiName());
					resultIntent.putExtra(EXTRA_ADDRESS, selectedTip.getAddress());

					// Code 101 marks a chosen place; back and the back button return RESULT_OK
					// with the same intent instead.
					setResult(101, resultIntent);
					finish();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_title_back:
				// Behaves the same as the system back key in onBackPressed.
				setResult(RESULT_OK, resultIntent);
				finish();
				break;

			default:
				break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Empty text in origin mode reloads the history or nearby list; in return mode even empty
		// text runs a keyword search with "".
		if (TextUtils.isEmpty(s.toString()) && originPlace) {
			isNearby = true;
			loadInitialList();
		} else {
			isNearby = false;
			searchByKeyword(s.toString());
			// Hides the search icon while text is present; the block below puts it back once the
			// box is empty.
			searchInput.setCompoundDrawables(null, null, null, null);
		}

		if (TextUtils.isEmpty(s.toString())) {
			Drawable img_off = Act_Search.this.getResources().getDrawable(R.drawable.ic_gray_search);
			img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight()); //必须设置图片大小，否则不显示
			searchInput.setCompoundDrawables(img_off, null, null, null);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onRetry() {
		resultAdapter.clear();
		if (myPosition != null) {
			loadInitialList();
		}
	}

	/**
	 * 按locationPoint在方圆3000米内查找POI
	 */
	private void searchNearby(LatLng position) {
		promptView.setText(R.string.dialog_loading_search);
		// An empty keyword, type and city, bounded by a 3000 m radius around the position, fetches
		// page 1 with up to 20 POIs; results come back in onPoiSearched.
		PoiSearch.Query query = new PoiSearch.Query("", "", "");
		query.setPageSize(20);
		query.setPageNum(1);

		PoiSearch poiSearch = new PoiSearch(this, query);
		poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(position.latitude, position.longitude), 3000));
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}

	protected void searchByKeyword(final String keyword) {
		promptView.setText(R.string.dialog_loading_search);
		// The clear-history footer is removed because keyword results are not history.
		resultList.removeFooterView(footerView);

		String url = TipsUrlBuilder.buildInputTipsUrl(this, keyword, CacheManager.getInstance().getCity());
		NetworkClient.get(url, new ApiCallback<AMapSearchEntity>(AMapSearchEntity.class) {
			@Override
			public void onEntity(AMapSearchEntity entity) {
				// Drops stale replies: if the reply for "ab" arrives after the box already reads
				// "abc", it is ignored. onError uses the same check.
				if (!keyword.equals(searchInput.getText().toString())) {
					return;
				}
				ArrayList<TipItemEntity> searchResult = new ArrayList<TipItemEntity>();

				int size = entity.getTips().size();
				for (int i = 0; i < size; i++) {
					TipItemEntity tipItem = entity.getTips().get(i);
					// Tips lacking a POI ID or position are dropped, so every listed item has a
					// non-empty position for the row-click split.
					if (!TextUtils.isEmpty(tipItem.getPoiId()) && !TextUtils.isEmpty(tipItem.getPosition())) {
						searchResult.add(tipItem);
					}
				}

				showResults(searchResult);
			}

			@Override
			public String preprocessResponse(String string) {
				// 把最外层方括号内的方括号替换成引号
				int left = string.indexOf("[");
				int right = string.lastIndexOf("]");
				// Without a "[", or when the last "]" does not come after it, the body is passed
				// on unchanged.
				if (left < 0 || right <= left) {
					return string;
				}
				// Example: {"tips":[{"a":[1]}]} keeps its outer brackets, and the inner "[1]"
				// becomes "\"1\"", giving {"tips":[{"a":"1"}]}.
				String inner = string.substring(left + 1, right).replace('[', '"').replace(']', '"');
				return string.substring(0, left + 1) + inner + string.substring(right);
			}

			@Override
			public void onError(int errCode, String errMsg) {
				if (!keyword.equals(searchInput.getText().toString())) {
					return;
				}
				// A failed search shows an empty result, which hides the list, then toasts the
				// message.
				showResults(new ArrayList<TipItemEntity>());
				DialogUtils.showToast(Act_Search.this, errMsg);
			}

			@Override
			public Dialog getDialog() {
				return null;
			}
		});
	}

	/**
	 * 显示搜索结果
	 */
	private void showResults(ArrayList<TipItemEntity> searchResult) {
		resultList.setVisibility(View.VISIBLE);
		// No results hide the list and clear the adapter.
		if (searchResult.size() <= 0) {
			resultList.setVisibility(View.GONE);
			resultAdapter.clear();
			resultList.setAdapter(resultAdapter);
		} else {
			// The prompt reads "select site" for typed searches and for return mode, and "site
			// nearby" for origin mode with an empty box.
			if (originPlace && !isNearby) {
				promptView.setText(R.string.search_select_site);
			} else if (originPlace && isNearby) {
				promptView.setText(R.string.search_site_nearby);
			} else if (!originPlace) {
				promptView.setText(R.string.search_select_site);
			}

			resultAdapter.clear();
			resultAdapter.addAll(searchResult);
			resultList.setAdapter(resultAdapter);
		}
	}

	/**
	 * 网点排序(永远在前)
	 */
	private ArrayList<StationEntity> prioritizeStations(ArrayList<StationEntity> list) {
		// Builds a stable partition with pinned stations first, each group in its original order;
		// e.g. [A, B*, C, D*] becomes [B*, D*, A, C].
		ArrayList<StationEntity> listSort = new ArrayList<StationEntity>();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).isPinned()) {
				listSort.add(list.get(i));
			}
		}
		for (int j = 0; j < list.size(); j++) {
			if (!list.get(j).isPinned()) {
				listSort.add(list.get(j));
			}
		}
		return listSort;
	}

	/*******************
	 * Result callback *
	 *******************/
	@Override
	public void onBackPressed() {
		// The system back key returns the same RESULT_OK result as the title back button.
		finishWithResult();
	}

	@Override
	public void onPoiSearched(PoiResult poiResult, int rCode) {
		// A null result is treated as an empty list, which hides the list.
		ArrayList<PoiItem> result = poiResult != null ? poiResult.getPois() : null;
		ArrayList<TipItemEntity> searchResult = toTipItems(result);

		// Nearby POIs are shown in locate mode, while the history branch sets it to false.
		resultAdapter.setLocateMode(true);
		showResults(searchResult);
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {
	}

	private ArrayList<TipItemEntity> toTipItems(ArrayList<PoiItem> result) {
		ArrayList<TipItemEntity> searchResult = new ArrayList<TipItemEntity>();
		// Wraps each PoiItem in a TipItemEntity; a null or empty list yields an empty result.
		if (result != null && result.size() > 0) {
			for (PoiItem item : result) {
				searchResult.add(new TipItemEntity(item));
			}
		}
		return searchResult;
	}

	private void finishWithResult() {
		setResult(RESULT_OK, resultIntent);
		finish();
	}

}
