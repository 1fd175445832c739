/*
 * Shows the signed-in user's rental orders in a paged list, and opens a detail or pay screen for a
 * tapped order according to its status code. getData fetches one page at a time using the shared
 * page counter. onStart, pull-to-refresh and the LoadingController retry all reset page to 1,
 * clear isEnd and empty the adapter. Scrolling to the last row increments page and requests the
 * next one. The footer view also works as a marker: it is added only for a load-more request, so
 * the callbacks can tell a failed load-more from a failed first page and undo the page increment.
 */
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
import com.ralsatia.ralsatia.navigation.Navigator;
import com.ralsatia.ralsatia.network.ApiCallback;
import com.ralsatia.ralsatia.network.LoadingController;
import com.ralsatia.ralsatia.network.NetworkClient;
import com.ralsatia.ralsatia.ui.BaseActivity;
import com.ralsatia.ralsatia.util.CacheManager;
import com.ralsatia.ralsatia.util.DialogUtils;

import java.util.HashMap;

/**
 * 已租赁的行程列表页面
 *
 */
public class Act_MyTourList extends BaseActivity implements View.OnClickListener, LoadingController.RetryListener {
    /**
     * Reused by every item click; it holds the last intent started from the list.
     */
    private Intent intent;
    private TextView topTitleView;
    private ImageView topBackView;
    private ListView listView;
    private MyTourListAdapter adapter;
    private LoadingController helper;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Page number of the latest request, starting at 1; it is sent as a string and compared with
     * the server's page count.
     */
    private int page = 1;
    /**
     * Set once the last page has arrived; while it is true, scrolling to the bottom starts no
     * further request.
     */
    private boolean isEnd = false;
    /**
     * Loading row shown under the list only while a next-page request is pending.
     */
    private View footerView;
    /**
     * Public so callers can set the extra that initData checks at start-up.
     */
    public final static String KEY_TOUR_LIST_DETAIL = "key_tour_detail";
    
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.mytour_list);
        // initViews runs first so that helper, adapter and listeners exist; the first page is
        // requested in onStart, which follows onCreate, not here.
        initViews();
        initData();
    }
    
    /**
     * 初始化数据
     * 
     */
    private void initData() {
    	// When opened with this key value, the list forwards straight to the pay screen
    	// with the same extras. The list stays underneath it.
    	if ("TourCalculateActivityByTourList".equals(getIntent().getStringExtra(KEY_TOUR_LIST_DETAIL))) {
			Navigator.startActivityByFlag(this, Navigator.ACTIVITY_TOUR_CALCULATE, getIntent().getExtras());
		}
	}

	@Override
    protected void onStart() {
        super.onStart();
        // the list is cleared below, so reload it from the first page
        isEnd = false;
        page = 1;
        getData();
        // The adapter is created in initViews during onCreate, which always precedes onStart.
        if (adapter != null) {
            adapter.clear();
        }
    }

    /**
     * 初始化各控件
     * 
     */
    private void initViews() {
        // setRetryListener(this) makes onRetry the handler for this controller's retry.
        helper = new LoadingController(this, findViewById(R.id.loading_container));
        helper.setRetryListener(this);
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
        // Adding the footer before setAdapter makes ListView wrap the adapter, so a footer can
        // still be added later on older platform versions; removing it at once leaves the list
        // without a footer until a load-more starts.
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        listView.removeFooterView(footerView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The status picks the target screen. "199" and "100" open the finished-tour
                // detail marked as opened from the list, "103" opens the pay screen, and any other
                // status opens Act_TourDetail.
                String status = ((OrderEntity) adapter.getItem(position)).getStatusCode();
                if ("199".equals(status)) {
                    intent = new Intent(Act_MyTourList.this, Act_MyTourDetail.class);
                    intent.putExtra("key_is_from_list", true);
                    intent.putExtra("order_id", ((OrderEntity) adapter.getItem(position)).getOrderID());
                    startActivity(intent);
                } else if ("100".equals(status)) {
                    intent = new Intent(Act_MyTourList.this, Act_MyTourDetail.class);
                    intent.putExtra("key_is_from_list", true);
                    intent.putExtra("order_id", ((OrderEntity) adapter.getItem(position)).getOrderID());
                    startActivity(intent);
                } else if ("103".equals(status)) {
                    intent = new Intent(Act_MyTourList.this, Act_PayTourDetail.class);
                    intent.putExtra("order_id", ((OrderEntity) adapter.getItem(position)).getOrderID());
                    startActivity(intent);
                } else {
                    intent = new Intent(Act_MyTourList.this, Act_TourDetail.class);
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
        // Each request sends the cached user id and the current page; after two load-mores, for
        // example, the body carries page "3".
        params.put("userID", CacheManager.getInstance().getUserID());
        params.put("page", page + "");
        NetworkClient.postWithFallback(helper, "http://rental.example/api/order/list", params,
                new ApiCallback<OrderListEntity>(OrderListEntity.class) {

                    @Override
                    public void onEntity(OrderListEntity entity) {
                        // The spinner and footer are cleared first, so both end even when the
                        // reply holds no orders.
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        if (listView.getFooterViewsCount() > 0) {
                            listView.removeFooterView(footerView);
                        }
                        // An empty page adds no rows.
                        if (entity.getOrders().size() > 0) {
                            // With a page count of 3, for example, the reply to page 3 sets isEnd
                            // and stops further load-more requests; a reply with no orders leaves
                            // isEnd as it was.
                            if (page >= entity.getPageCount()) {
                                isEnd = true;
                            }
                            adapter.addAll(entity.getOrders());
                        }
                        helper.hideLoading();
                    }

                    @Override
                    public void onError(int errorType, String msg) {
                        // Errors end the spinner and the LoadingController state just as a success
                        // does, then show the server message as a toast.
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        // A failed load-more drops its footer and steps back to the last loaded page.
                        if (listView.getFooterViewsCount() > 0) {
                            listView.removeFooterView(footerView);
                            if (page > 1) {
                                page--;
                            }
                        }
                        helper.hideLoading();
                        DialogUtils.showToast(Act_MyTourList.this, msg);
                    }

                    @Override
                    public Dialog getDialog() {
                        // List requests supply no loading dialog; progress shows through the
                        // spinner, the footer row or the LoadingController.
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
            // Same reset as onStart; onEntity or onError turns the spinner off again.
            swipeRefreshLayout.setRefreshing(true);
            page = 1;
            adapter.clear();
            getData();
        }

    };

    private AbsListView.OnScrollListener addMoreDataListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // Loads more only when scrolling stops with the last adapter row visible; with 20
                // rows loaded, last visible position 19 requests page 2 if isEnd is false.
                if (listView.getLastVisiblePosition() == adapter.getCount() - 1) {
                    if (!isEnd) {
                        // The footer is added before the request, so the callbacks find it and
                        // treat the reply as a load-more.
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
     * LoadingController retry does the same reset as a swipe refresh, but without the refresh spinner.
     */
    @Override
    public void onRetry() {
        isEnd = false;
        page = 1;
        adapter.clear();
        getData();
    }

}
