/*
 * Shows a paged list of one transaction type for the cached user, loaded from the transaction list
 * endpoint into a TradeListAdapter. A refresh resets to page 1 and clears the adapter, a load-more
 * moves to the next page, and both send the same request built from the shared page and
 * transactionType fields. Replies append rows and mark the last page, and failures step the page
 * back.
 */
package com.ralsatia.ralsatia.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.adapter.TradeListAdapter;
import com.ralsatia.ralsatia.bean.TradeListEntity;
import com.ralsatia.ralsatia.network.ApiCallback;
import com.ralsatia.ralsatia.network.NetworkClient;
import com.ralsatia.ralsatia.ui.BaseFragment;
import com.ralsatia.ralsatia.util.CacheManager;
import com.ralsatia.ralsatia.view.SwipeRefreshListView;

import java.util.HashMap;
import java.util.Map;

public class FragmentTrade extends BaseFragment implements SwipeRefreshListView.LoadListener {
	@BindView(R.id.lv_trade)
	SwipeRefreshListView swipeRefreshListView;
	/**
	 * 1-based number of the page last asked for, which loadData sends with each request.
	 */
	private int page = 1;
	private ListView listView;
	private TradeListAdapter adapter;
	private int transactionType;

	/**
	 * transactionType is kept in the arguments bundle and copied to the instance. It is sent as
	 * the "transactionType" parameter of every list request.
	 */
	public static FragmentTrade newInstance(int type) {
		FragmentTrade trade = new FragmentTrade();
		Bundle args = new Bundle();
		args.putInt("transactionType", type);
		trade.setArguments(args);
		trade.transactionType = type;
		return trade;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (getArguments() != null) {
			// The field set in newInstance is lost when the fragment is recreated, so the type is
			// read back from the arguments, with the current field value as the fallback.
			transactionType = getArguments().getInt("transactionType", transactionType);
		}
		View view = inflater.inflate(R.layout.fm_tradelist, container, false);
		ButterKnife.bind(this, view);
		initList();
		return view;
	}

	private void initList() {
		// Registers this fragment as the view's LoadListener, so refresh and load-more gestures
		// reach onRefreshStarted and onLoadMore.
		swipeRefreshListView.setOnScrollChangeListener(this);
		listView = swipeRefreshListView.getListView();
		adapter = new TradeListAdapter(getActivity());
		listView.setAdapter(adapter);
		swipeRefreshListView.startRefresh();
	}

	@Override
	public void onRefreshStarted() {
		page = 1;
		// Clearing before the request makes page 1 replace the old rows instead of being appended
		// to them.
		adapter.clear();
		loadData();
	}

	@Override
	public void onLoadMore() {
		page++;
		loadData();
	}

	private void loadData() {
		Map<String, String> param = new HashMap<>();
		param.put("userID", CacheManager.getInstance().getUserID());
		param.put("transactionType", String.valueOf(transactionType));
		param.put("page", String.valueOf(page));

		NetworkClient.post("https://app.api.example/transaction/list", param, new ApiCallback<TradeListEntity>(TradeListEntity.class) {

			@Override
			public void onEntity(TradeListEntity entity) {
				// An empty result leaves the list as it is. The footer is reset after both success
				// and error; the last page ends loading more.
				if(entity.getTransactions().size() > 0) {
					adapter.addAll(entity.getTransactions());
				}

				// For example, with pageCount 3, loading page 3 sets no-more, while page 2 leaves
				// load-more on.
				swipeRefreshListView.setNoMore(page >= entity.getPageCount());
			}

			@Override
			public void onError(int errorCode, String msg) {
				// Undoes the increment from onLoadMore, so a failed page 3 drops back to 2 and the
				// next load-more asks for page 3 again; page 1 is never lowered.
				if (page > 1) {
					page--;
				}
				swipeRefreshListView.refreshFooter();
			}

			@Override
			public Dialog getDialog() {
				return null;
			}
		});
	}
}
