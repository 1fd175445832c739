/*
 * Shows the rental-car violation records in a paged list with pull-to-refresh and load-more on
 * scroll. The refresh listener and the scroll listener share page, isEnd and the adapter, and both
 * send every load through getData, which is empty here. Tapping a row opens WeizhangDetailActivity
 * with the record's id and handled flag. Tapping the safe count opens the same screen with no
 * extras, and the back arrow closes this one.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.adapter.WeizhangListAdapter;
import com.ralsatia.ralsatia.bean.IllegalRecordItem;
import com.ralsatia.ralsatia.ui.BaseActivity;

/**
 * 违章列表
 */
public class WeizhangListActivity extends BaseActivity implements View.OnClickListener{
    /** 标题和返回 */
    private TextView topTitleView;
    private ImageView topBackView;
    private TextView safeView,dealedView,undealView;
    private ListView listView;
    private View footerView;//加载更多
    private SwipeRefreshLayout swipeRefreshLayout;//下拉刷新
    private WeizhangListAdapter adapter;
    /**
     * While true, reaching the end of the list loads nothing more; a pull-to-refresh sets it back
     * to false.
     */
    private boolean isEnd = false;      //是否已加载完
    /**
     * Page number to fetch, starting at 1: a refresh resets it to 1, and each load-more increments
     * it before calling getData.
     */
    private int page = 1;
    /**
     * Order count, kept as a string starting at "0" like the two counts below.
     */
    private String orderCount = "0";
    /** 已处理数目 */
    private String handleCount = "0";
    /** 未处理数目 */
    private String untreatedCount = "0";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weizhang_list);
        initViews();
        getData();
    }

    /**
     * 初始化View
     */
    private void initViews(){
        topTitleView = (TextView) findViewById(R.id.top_title_title);
        topBackView = (ImageView) findViewById(R.id.top_title_back);

        topTitleView.setText("租车违章");

        topBackView.setOnClickListener(this);

        safeView = (TextView)findViewById(R.id.weizhang_safe_count);
        dealedView = (TextView)findViewById(R.id.weizhang_dealed_count);
        undealView = (TextView)findViewById(R.id.weizhang_undeal_count);

        safeView.setOnClickListener(this);

        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.refresh_list);
        swipeRefreshLayout.setOnRefreshListener(OnRefreshListener);
        // The footer is inflated once with no parent and reused; the scroll listener adds it to
        // the list only when no footer is attached yet.
        footerView = getLayoutInflater().inflate(R.layout.footerview_loading,null);
        listView = (ListView) findViewById(R.id.weizhang_listview);
        listView.setOnScrollListener(addMoreDataListener);
        adapter = new WeizhangListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IllegalRecordItem illegalRecordItem = (IllegalRecordItem)adapter.getItem(position);
                Intent it = new Intent(WeizhangListActivity.this,WeizhangDetailActivity.class);
                it.putExtra("id", illegalRecordItem.getIllegalRecordId());
                // "isdealed" is true when the handle date is present.
                it.putExtra("isdealed", !TextUtils.isEmpty(illegalRecordItem.getHandleTime()));
                startActivity(it);
            }
        });
    }

    /**
     * 刷新页面
     */
    private SwipeRefreshLayout.OnRefreshListener OnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The state is reset before getData: isEnd is cleared, the spinner shown, page set
            // back to 1 and the old rows removed, so page 1 replaces the list instead of being
            // appended to it.
            isEnd = false;
            swipeRefreshLayout.setRefreshing(true);
            page = 1;
            adapter.clear();
            getData();
        }
    };

    /**
     * 获取数据
     */
    protected void getData(){
    }

    /**
     * 判断是否加载更多
     */
    private AbsListView.OnScrollListener addMoreDataListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // Loads more only when scrolling has stopped with the last adapter row visible
                    // and isEnd false. For example, with 20 rows the last visible position 19
                    // equals 20 - 1, so page goes from 1 to 2.
                    if (listView.getLastVisiblePosition() == adapter.getCount()-1 && !isEnd) {
                        if (listView.getFooterViewsCount() == 0) {
                            listView.addFooterView(footerView);
                        }
                        page++;
                        getData();
                    }
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.top_title_back:
                finish();
                break;
            case R.id.weizhang_safe_count:
                Intent safeIntent = new Intent(this,WeizhangDetailActivity.class);
                startActivity(safeIntent);
                break;

        }
    }
}
