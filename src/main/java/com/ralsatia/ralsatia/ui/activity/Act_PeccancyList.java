/*
 * Lists the user's illegal records page by page in a pull-to-refresh list and opens
 * Act_PeccancyDetail for a tapped record. The activity is itself the list's load listener. A
 * refresh, triggered at creation, on a new Intent or on retry, resets page to 1, clears the
 * adapter and calls fetchList, while load-more increments page first. fetchList appends each
 * page's records, picks the footer text by whether the list is empty, and on error steps page back
 * so the same page is requested again.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.adapter.RecordListAdapter;
import com.ralsatia.ralsatia.bean.IllegalRecordItem;
import com.ralsatia.ralsatia.bean.IllegalRecordListEntity;
import com.ralsatia.ralsatia.network.ApiCallback;
import com.ralsatia.ralsatia.network.LoadingController;
import com.ralsatia.ralsatia.network.NetworkClient;
import com.ralsatia.ralsatia.ui.BaseActivity;
import com.ralsatia.ralsatia.util.CacheManager;
import com.ralsatia.ralsatia.util.DialogUtils;
import com.ralsatia.ralsatia.view.SwipeRefreshListView;
import com.ralsatia.ralsatia.view.ViewOrderItem;

import java.util.HashMap;

public class Act_PeccancyList extends BaseActivity implements View.OnClickListener, LoadingController.RetryListener,SwipeRefreshListView.LoadListener{
	private TextView titleView;
	private ImageView backView;
	private SwipeRefreshListView refreshList;
	private ListView listView;
	private RecordListAdapter adapter;
	private LoadingController loadingHelper;
	
	/**
	 * 1-based page number sent with each request; raised by onLoadMore and lowered when a load
	 * fails.
	 */
	private int page = 1;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_illegal_list);
		initViews();
		refreshList.startRefresh();
	}
	
	private void initViews() {
		loadingHelper = new LoadingController(this,findViewById(R.id.loading_container));
		loadingHelper.setRetryListener(this);
		titleView = (TextView) findViewById(R.id.top_title_title);
		backView = (ImageView) findViewById(R.id.top_title_back);
		titleView.setText(R.string.title_peccancy_list);
		backView.setOnClickListener(this);
		refreshList = (SwipeRefreshListView) findViewById(R.id.refresh_list);
		refreshList.setOnScrollChangeListener(this);
		listView = refreshList.getListView();
		// An empty header view takes position 0, which is why item lookups subtract one.
		listView.addHeaderView(new View(this));
		adapter = new RecordListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position - 1 skips the empty header view
				ViewOrderItem.OrderItemInfo viewObject = (ViewOrderItem.OrderItemInfo) adapter.getItem(position - 1);
				// instanceof is false for null, so a null item opens nothing. The record id goes
				// under "id", which the detail screen reads, and "isdealed" is true when the
				// record has a handle time.
				if(viewObject instanceof IllegalRecordItem){
					Intent detailIntent = new Intent(Act_PeccancyList.this,Act_PeccancyDetail.class);
					detailIntent.putExtra("id", ((IllegalRecordItem)viewObject).getIllegalRecordId());
					detailIntent.putExtra("isdealed", !TextUtils.isEmpty(((IllegalRecordItem)viewObject).getHandleTime()));
					startActivity(detailIntent);
				}
			}
		});
	}

	protected void fetchList() {
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("userID",CacheManager.getInstance().getUserID());
		params.put("page",String.valueOf(page));
		NetworkClient.post(loadingHelper, "https://api.carshare.example/illegalRecord/list", params, new ApiCallback<IllegalRecordListEntity>(IllegalRecordListEntity.class) {
            @Override
            public void onEntity(IllegalRecordListEntity entity) {
				if (entity.getIllegalRecords().size() > 0) {
					adapter.appendRecords(entity.getIllegalRecords());
				}
				// The footer marks the end once page reaches pageCount; an empty list gets the
				// no_more_peccancy text and a filled one gets illegal_record_no_more.
				refreshList.showFooter(page >= entity.getPageCount(),getString(adapter.isEmpty() ? R.string.no_more_peccancy: R.string.illegal_record_no_more));
				loadingHelper.hideLoading();
            }

            @Override
            public void onError(int errResCode, String message) {
				DialogUtils.showToast(Act_PeccancyList.this,message);
				// A failed page 3 leaves page at 2, so the next load-more retries page 3; page 1
				// never goes below 1.
				if (page > 1) {
					page--;
				}
				refreshList.refreshFooter();
				loadingHelper.hideLoading();
            }

            @Override
            public Dialog getDialog() {
                // No loading dialog is supplied for this list request.
                return null;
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

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		refreshList.startRefresh();
	}

	@Override
	public void onRetry() {
		refreshList.startRefresh();
	}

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
}
