package com.ralsatia.ralsatia.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.adapter.MyTourListAdapter;
import com.ralsatia.ralsatia.bean.OrderEntity;
import com.ralsatia.ralsatia.bean.OrderListEntity;
import com.ralsatia.ralsatia.control.JumpControl;
import com.ralsatia.ralsatia.network.HttpRequestManager;
import com.ralsatia.ralsatia.network.LoadingHelper;
import com.ralsatia.ralsatia.network.NetworkCallBack;
import com.ralsatia.ralsatia.ui.BaseActivity;
import com.ralsatia.ralsatia.utils.AccountManager;
import com.ralsatia.ralsatia.utils.DialogToastUtils;

import java.util.HashMap;

/**
 * 已租赁的行程列表页面
 *
 */
public class MytourListActivity extends BaseActivity implements View.OnClickListener, LoadingHelper.LoadingListener {
    private Intent intent;
    private TextView topTitleView;
    private ImageView topBackView;
    private ListView listView;
    private MyTourListAdapter adapter;
    private LoadingHelper helper;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Pages start at 1 and are sent to the server as a decimal string.
     */
    private int page = 1;
    /**
     * Once true, scrolling to the bottom stops asking for further pages until a refresh resets it.
     */
    private boolean isEnd = false;
    private View footerView;
    public final static String KEY_TOUR_LIST_DETAIL = "key_tour_detail";
    
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.mytour_list);
        initViews();
        initData();
    }
    
    /**
     * 初始化数据
     * 
     */
    private void initData() {
    	// When opened with this key value, the list forwards straight to TourCalculateActivity
    	// with the same extras. The list stays underneath it.
    	if ("TourCalculateActivityByTourList".equals(getIntent().getStringExtra(KEY_TOUR_LIST_DETAIL))) {
			JumpControl.jumpActivity(this, "TourCalculateActivity", getIntent().getExtras());
		}
	}

	@Override
    protected void onStart() {
        super.onStart();
        // the list is cleared below, so reload it from the first page
        isEnd = false;
        page = 1;
        getData();
        if (adapter != null) {
            adapter.clearData();
        }
    }

    /**
     * 初始化各控件
     * 
     */
    private void initViews() {
        helper = new LoadingHelper(this, findViewById(R.id.loading_container));
        helper.setOnRefreshListener(this);
        topTitleView = (TextView) findViewById(R.id.top_title_title);
        topBackView = (ImageView) findViewById(R.id.top_title_back);
        topTitleView.setText("我的行程");
        topBackView.setOnClickListener(this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_list);
        swipeRefreshLayout.setOnRefreshListener(OnRefreshListener);
        footerView = getLayoutInflater().inflate(R.layout.footerview_loading, null);
        listView = (ListView) findViewById(R.id.mytourlist_listview);
        listView.setOnScrollListener(addMoreDataListener);
        adapter = new MyTourListAdapter(this);
        // The footer is added before setAdapter so the list can show it later during load-more,
        // then removed at once so it stays hidden until a page is requested.
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        listView.removeFooterView(footerView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The status picks the target screen. "199" and "100" open the finished-tour
                // detail with from=1, "103" opens TourCalculateActivity, and any other status
                // opens TourDetailActivity.
                String status = ((OrderEntity) adapter.getItem(position)).getStatus();
                if ("199".equals(status)) {
                    intent = new Intent(MytourListActivity.this, MytourDetailFinishActivity.class);
                    intent.putExtra("from", 1);
                    intent.putExtra("order_id", ((OrderEntity) adapter.getItem(position)).getOrderID());
                    startActivity(intent);
                } else if ("100".equals(status)) {
                    intent = new Intent(MytourListActivity.this, MytourDetailFinishActivity.class);
                    intent.putExtra("from", 1);
                    intent.putExtra("order_id", ((OrderEntity) adapter.getItem(position)).getOrderID());
                    startActivity(intent);
                } else if ("103".equals(status)) {
                    intent = new Intent(MytourListActivity.this, TourCalculateActivity.class);
                    intent.putExtra("order_id", ((OrderEntity) adapter.getItem(position)).getOrderID());
                    startActivity(intent);
                } else {
                    intent = new Intent(MytourListActivity.this, TourDetailActivity.class);
                    intent.putExtra("order_id", ((OrderEntity) adapter.getItem(position)).getOrderID());
                    startActivity(intent);
                }
            }

        });
    }
    
    /**
     * 获取数据
     * 
     */
    protected void getData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userID", AccountManager.getInstance().getUserId());
        params.put("page", page + "");
        HttpRequestManager.postRequest(helper, "http://rental.example/api/order/list", params,
                new NetworkCallBack<OrderListEntity>(OrderListEntity.class) {

                    @Override
                    public void doSuccess(OrderListEntity entity) {
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        // Removes the footer that load-more added while the page was loading.
                        if (listView.getFooterViewsCount() > 0) {
                            listView.removeFooterView(footerView);
                        }
                        // An empty page shows the no-order view instead of adding rows.
                        if (entity.getOrders().size() > 0) {
                            // Marks the last page. For example, with pageCount 3, loading page 3
                            // sets isEnd and stops further load-more.
                            if (page >= entity.getPageCount()) {
                                isEnd = true;
                            }
                            adapter.addItems(entity.getOrders());
                            helper.hide();
                        } else {
                            helper.showNoOrder();
                        }
                    }

                    @Override
                    public void doFailure(String msg) {
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        DialogToastUtils.showToast(MytourListActivity.this, msg);
                    }

                    @Override
                    public Dialog getDialog() {
                        // No blocking dialog is used for list loads. The refresh spinner and the
                        // footer show progress instead.
                        return null;
                    }
                });
    }
    
    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
        case R.id.top_title_back:
            finish();
            break;
        default:
            break;
        }
    }

    private SwipeRefreshLayout.OnRefreshListener OnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            isEnd = false;
            // Every swipe refresh starts again from page 1 and empties the adapter before the new
            // first page arrives.
            swipeRefreshLayout.setRefreshing(true);
            page = 1;
            adapter.clearData();
            getData();
        }

    };

    private AbsListView.OnScrollListener addMoreDataListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // Without the footer, the last visible position equals the last item index. For
                // example, with 10 rows it fires when position 9 is visible.
                if (listView.getLastVisiblePosition() == adapter.getCount() - 1) {
                    if (!isEnd) {
                        // The footer is shown while the next page loads, and page is incremented
                        // before the request so the new number is sent.
                        listView.addFooterView(footerView);
                        page++;
                        getData();
                    }
                }
                break;
            default:
                break;

            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

    };

    /**
     * LoadingHelper retry does the same reset as a swipe refresh, but without the refresh spinner.
     */
    @Override
    public void onRefresh() {
        isEnd = false;
        page = 1;
        adapter.clearData();
        getData();
    }

}
