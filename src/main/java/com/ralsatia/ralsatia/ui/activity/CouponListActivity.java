/*
 * Lists the user's coupons page by page from the coupon list endpoint and appends each page to the
 * adapter. The next page loads when the list comes to rest on its last row. Pull-to-refresh, a
 * LoadingHelper refresh and a successful code exchange all restart from page one. A six-character
 * alphanumeric code can be posted to the draw endpoint. With the "isSelectMode" extra set, tapping
 * a coupon valid for the order returns it as the "coupon" result, and the "不使用" action returns
 * RESULT_OK with no data. page and isEnd are paging state shared by the scroll listener, getData's
 * callbacks and refreshData.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.adapter.CouponAdapter;
import com.ralsatia.ralsatia.bean.CouponItem;
import com.ralsatia.ralsatia.bean.CouponListEntity;
import com.ralsatia.ralsatia.network.BaseEntity;
import com.ralsatia.ralsatia.network.HttpRequestManager;
import com.ralsatia.ralsatia.network.LoadingHelper;
import com.ralsatia.ralsatia.network.NetworkCallBack;
import com.ralsatia.ralsatia.ui.BaseActivity;
import com.ralsatia.ralsatia.ui.dialog.LoadingDialog;
import com.ralsatia.ralsatia.utils.AccountManager;
import com.ralsatia.ralsatia.utils.DialogToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class CouponListActivity extends BaseActivity implements View.OnClickListener,LoadingHelper.LoadingListener {

    /**
     * Intent extra key. A non-empty value is sent with every list request as "orderID".
     */
    public static final String KEY_ORDER_ID = "key_order_id";

    private ArrayList<CouponItem> mCouponItemList;
    private CouponAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;
    private View footerView;
    private EditText codeView;
    private TextView exchangeView;
    private LoadingDialog mLoadingDialog;
    private TextView topTitleView,topRightView;
    private ImageView topBackView;
    /**
     * 1-based number of the page most recently requested. It is incremented before a load-more and
     * rolled back if that load fails.
     */
    private int page = 1;
    /**
     * Set once a non-empty page reaches the server's page count. It blocks further scroll loads
     * until refreshData clears it.
     */
    private boolean isEnd = false;

    private LoadingHelper helper;
    private boolean isSelectMode = false;

    private SwipeRefreshLayout.OnRefreshListener OnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            swipeRefreshLayout.setRefreshing(true);
            refreshData();
        }
    };
    private AbsListView.OnScrollListener addMoreDataListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                // 当不滚动时
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // 判断滚动到底部
                    if (listView.getLastVisiblePosition() == (adapter.getCount() - 1)) {
                        if (!isEnd) {
                            // The footer shows loading progress and also marks a load-more. The
                            // callbacks check for it to decide whether to remove it and roll back
                            // page.
                            listView.addFooterView(footerView);
                            page++;
                            getData();
                        }
                    }
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupon_list);
        initViews();
        initData();
    }


    private void initData() {
        getData();
    }







    private void initViews() {
        isSelectMode = getIntent().getBooleanExtra("isSelectMode", false);
        helper = new LoadingHelper(this, findViewById(R.id.loading_container));
        helper.setOnRefreshListener(this);
        mLoadingDialog = new LoadingDialog(this);

        topTitleView = (TextView) findViewById(R.id.top_title_title);
        topBackView = (ImageView) findViewById(R.id.top_title_back);
        if (isSelectMode){
            topRightView = (TextView) findViewById(R.id.top_title_right);
            topRightView.setText("不使用");
            topRightView.setVisibility(View.VISIBLE);
            topRightView.setOnClickListener(this);
        }
        topTitleView.setText("优惠券");
        topBackView.setOnClickListener(this);

        codeView = (EditText) findViewById(R.id.coupon_exchange_code);
        // The length filter caps input at six characters. The second filter rejects the whole
        // inserted chunk if any character is not an ASCII letter or digit: returning "" drops the
        // insertion, and null keeps it. For example, pasting "ab-1" inserts nothing.
        codeView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6),new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String match  = "[0-9A-Za-z]";
                for(int i=start;i<end;i++){
                    if (!((source.charAt(i) + "").matches(match))){
                        return "";
                    }
                }
                return null;
            }
        }});
        codeView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Exchange is enabled only when exactly six characters are present.
                exchangeView.setEnabled(editable.length() == 6);
            }
        });
        exchangeView = (TextView) findViewById(R.id.coupon_exchange);
        exchangeView.setOnClickListener(this);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_list);

        swipeRefreshLayout.setOnRefreshListener(OnRefreshListener);


        footerView = getLayoutInflater().inflate(R.layout.footerview_loading,
                null);
        listView = (ListView) findViewById(R.id.coupon_listview);
        listView.setOnScrollListener(addMoreDataListener);
        if (isSelectMode) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Positions at or beyond the adapter count belong to the footer, so tapping it
                    // does nothing.
                    if (i >= adapter.getCount()) {
                        return;
                    }
                    CouponItem item = (CouponItem) adapter.getItem(i);
                    // Only coupons the item marks as valid for the order can be returned. Any
                    // other coupon just shows a toast and the screen stays open.
                    if (item.isOrderValid()) {
                        Intent data = new Intent();
                        data.putExtra("coupon", item);
                        setResult(RESULT_OK, data);
                        finish();
                    } else {
                        DialogToastUtils.showToast(CouponListActivity.this, "该优惠券不可使用");
                    }

                }
            });
        }
        adapter = new CouponAdapter(this, false, null);
        // Adding the footer before setAdapter and removing it afterwards lets the list wrap its
        // adapter. That way the footer can be added again later for load-more on older platform
        // versions.
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        listView.removeFooterView(footerView);
    }

    protected void getData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userID", AccountManager.getInstance().getUserInfo().getUserID());
        String orderId = getIntent().getStringExtra(KEY_ORDER_ID);
        if (!TextUtils.isEmpty(orderId)) {
            params.put("orderID", orderId);
        }
        params.put("page", "" + page);
        HttpRequestManager.postRequest(helper, "http://carshare.example/api/coupon/list", params, new NetworkCallBack<CouponListEntity>(CouponListEntity.class) {
            @Override
            public void doSuccess(CouponListEntity entity) {
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }

                // Removes the load-more spinner if one was added for this request.
                if (listView.getFooterViewsCount() > 0) {
                    listView.removeFooterView(footerView);
                }

                // An empty page appends nothing and leaves isEnd unchanged. A full last page, such
                // as page 3 of 3, sets isEnd.
                if (entity.getCoupons().size() > 0) {
                    if (page >= entity.getPageCount()) {
                        isEnd = true;
                    }

                    adapter.addAll(entity.getCoupons());
                }
                // Hides the loading container only on success. A failure leaves it as it was and
                // shows a toast.
                helper.hide();
            }

            @Override
            public void doFailure(String msg) {
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (listView.getFooterViewsCount() > 0) {
                    listView.removeFooterView(footerView);
                    // Only a failed load-more, detected by the footer, rolls page back, and page
                    // never drops below 1. For example, a failed page-3 load returns page to 2 so
                    // the next scroll asks for 3 again.
                    if (page > 1) {
                        page--;
                    }
                }
                DialogToastUtils.showToast(CouponListActivity.this, msg);
            }

            @Override
            public Dialog getDialog() {
                return null;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.coupon_exchange:
                exchangeCoupon();
                break;
            case R.id.top_title_back:
                finish();
                break;
            case R.id.top_title_right:
                // RESULT_OK with null data tells the caller that no coupon is to be used.
                setResult(RESULT_OK, null);
                finish();
                break;
        }
    }

    private void exchangeCoupon() {
        String code = codeView.getText().toString();
        HashMap<String,String> params = new HashMap<>();
        params.put("userID",AccountManager.getInstance().getUserInfo().getUserID());
        params.put("code",code);
        HttpRequestManager.postRequest("http://carshare.example/api/coupon/draw", params, new NetworkCallBack<BaseEntity>(BaseEntity.class) {
            @Override
            public void doSuccess(BaseEntity entity) {
                // Reloads from page one so a newly drawn coupon appears in the list.
                refreshData();
            }

            @Override
            public void doFailure(String msg) {
                DialogToastUtils.showToast(CouponListActivity.this,msg);
            }

            @Override
            public Dialog getDialog() {
                return mLoadingDialog;
            }
        });

    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    private void refreshData() {
        // Resets the paging state and empties the adapter before requesting, so page one replaces
        // the old rows instead of being appended after them.
        isEnd = false;
        page = 1;
        adapter.clear();
        getData();
    }
}
