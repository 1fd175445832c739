/*
 * Lists the user's payment records page by page in a pull-to-refresh list and opens
 * Act_PaymentDetail for a tapped payment. A refresh, started in onStart, on a new Intent or on
 * retry, resets page to 1, clears the adapter and calls fetchList, while load-more increments page
 * first. fetchList appends each page's payments and shows the empty view only when the last page
 * is reached with nothing loaded. On error it steps page back, so the next load-more asks for the
 * same page again.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.adapter.RecordListAdapter;
import com.ralsatia.ralsatia.bean.PaymentListEntity;
import com.ralsatia.ralsatia.network.ApiCallback;
import com.ralsatia.ralsatia.network.LoadingController;
import com.ralsatia.ralsatia.network.NetworkClient;
import com.ralsatia.ralsatia.ui.BaseActivity;
import com.ralsatia.ralsatia.ui.dialog.LoadingDialog;
import com.ralsatia.ralsatia.util.CacheManager;
import com.ralsatia.ralsatia.util.DialogUtils;
import com.ralsatia.ralsatia.view.SwipeRefreshListView;
import com.ralsatia.ralsatia.view.ViewOrderItem;

import java.util.HashMap;

public class Act_PaymentList extends BaseActivity implements View.OnClickListener, LoadingController.RetryListener{
	private TextView titleView;
	/**
	 * Both callbacks set page before fetchList reads it, so they and fetchList share that field.
	 */
	private SwipeRefreshListView.LoadListener refreshListener = new SwipeRefreshListView.LoadListener() {
		@Override
		public void onRefreshStarted() {
			page = 1;
			adapter.clear();
			fetchList();
		}

		@Override
		public void onLoadMore() {
			page ++;
			fetchList();
		}
	};
	private SwipeRefreshListView refreshList;
	private ListView listView;
	private RecordListAdapter adapter;
    private View emptyView;
    private LoadingController loadingHelper;
    private LoadingDialog loadingDialog;
    /**
     * 1-based page number sent to the server; raised on load-more and lowered again when a load
     * fails.
     */
    private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_paymentlist);
		titleView = (TextView) findViewById(R.id.top_title_title);
		titleView.setText(R.string.title_payment_list);
		findViewById(R.id.top_title_back).setOnClickListener(this);
		loadingHelper = new LoadingController(this,findViewById(R.id.loading_container));
		loadingHelper.setRetryListener(this);
		loadingDialog = new LoadingDialog(this);
		refreshList = (SwipeRefreshListView) findViewById(R.id.refresh_list);
		refreshList.setOnScrollChangeListener(refreshListener);
		listView = refreshList.getListView();
		// An empty header view takes list position 0, so every item position is offset by one.
		listView.addHeaderView(new View(this));
		adapter = new RecordListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position - 1 skips the empty header view
				ViewOrderItem.OrderItemInfo item = (ViewOrderItem.OrderItemInfo) adapter.getItem(position - 1);
				// Only payment entries open the detail screen, receiving the payment order id
				// under the detail screen's key.
				if(item != null && item instanceof PaymentListEntity.PaymentEntity){
					Intent paymentIntent = new Intent(Act_PaymentList.this,Act_PaymentDetail.class);
					paymentIntent.putExtra(Act_PaymentDetail.paymentIdKey, ((PaymentListEntity.PaymentEntity)item).getPaymentOrderId());
					startActivity(paymentIntent);
				}
			}
		});
		emptyView = findViewById(R.id.layout_no_payment);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Refreshing on every start reloads the list when the user comes back from the detail
		// screen, for example after paying.
		refresh();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		refreshList.startRefresh();
	}

	@Override
	public void onRetry() {
		refreshList.startRefresh();
	}

	private void refresh() {
		refreshList.startRefresh();
	}

	protected void fetchList() {
		HashMap<String, String> params = new HashMap<>();
		params.put("userID", CacheManager.getInstance().getUserID());
		params.put("page", String.valueOf(page));
		NetworkClient.post(loadingHelper, "https://api.carshare.example/payment/list", params, new ApiCallback<PaymentListEntity>(PaymentListEntity.class) {
			@Override
			public void onEntity(PaymentListEntity entity) {
				if (entity.getPayments().size() > 0) {
					adapter.appendItems(entity.getPayments());
				}
                // Example: pageCount 1 with no items shows the empty view, but page 1 of pageCount
                // 3 keeps it hidden even while the adapter is empty.
                if(page >= entity.getPageCount() && adapter.isEmpty()){
                    emptyView.setVisibility(View.VISIBLE);
                }else{
                    emptyView.setVisibility(View.INVISIBLE);
                }
				// The footer marks the end once page reaches pageCount, with blank text when the
				// list is empty and the no-more text otherwise.
				refreshList.showFooter(page >= entity.getPageCount(),adapter.isEmpty() ?"":getString(R.string.payment_no_more));
				loadingHelper.hideLoading();
			}

			@Override
			public void onError(int errResCode, String message) {
				DialogUtils.showToast(Act_PaymentList.this, message);
				// Undoes the increment from onLoadMore: a failed page 3 leaves page at 2, so the
				// next load-more asks for page 3 again, while page 1 stays at 1.
				if (page > 1) {
					page --;
				}
				refreshList.refreshFooter();
				loadingHelper.hideLoading();
			}

			@Override
			public Dialog getDialog() {
				return loadingDialog;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_title_back:
				finish();
				break;
			default:
				break;
		}
	}

}
