/*
 * Shows the message list, painting the cached copy first and then fetching from the server page by
 * page with pull-to-refresh and load-more. requestMessages captures the page it asked for and
 * drops replies that arrive after pageNumber has moved on. It also caches the raw first page with
 * messages marked read. showMessages clears the adapter for page 1 and appends later pages. It
 * shows a network error only when there is no connection, no cache and nothing on screen.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.adapter.MsgListAdapter;
import com.ralsatia.ralsatia.bean.MsgListEntity;
import com.ralsatia.ralsatia.network.ApiCallback;
import com.ralsatia.ralsatia.network.LoadingController;
import com.ralsatia.ralsatia.network.NetworkClient;
import com.ralsatia.ralsatia.network.NetworkUtils;
import com.ralsatia.ralsatia.ui.BaseActivity;
import com.ralsatia.ralsatia.util.CacheManager;
import com.ralsatia.ralsatia.util.DialogUtils;
import com.ralsatia.ralsatia.view.SwipeRefreshListView;

import java.util.HashMap;

public class Act_MsgCenter extends BaseActivity implements View.OnClickListener, SwipeRefreshListView.LoadListener {
    /**
     * Current page: refresh sets it to 1 and load-more advances it before each request.
     */
    private int pageNumber = 1;

    private ListView listView;
    private SwipeRefreshListView refreshList;
    private MsgListAdapter adapter;
    private TextView titleView;
    private LoadingController loadingHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msgcenter_list);
        initViews();
        loadInitialData();
    }

    private void initViews() {
        loadingHelper = new LoadingController(this, findViewById(R.id.loading_container));
        // The loading panel starts hidden; showMessages only shows it again as a network error.
        loadingHelper.hideLoading();
        loadingHelper.setRetryListener(new LoadingController.RetryListener() {

            @Override
            public void onRetry() {
                refreshList.startRefresh();
            }
        });
        titleView = (TextView) findViewById(R.id.top_title_title);
        findViewById(R.id.top_title_back).setOnClickListener(this);
        titleView.setText(R.string.title_msg_center);
        refreshList = (SwipeRefreshListView) findViewById(R.id.refresh_list);
        refreshList.setOnScrollChangeListener(this);
        listView = refreshList.getListView();
        View headerView = new View(this);
        listView.addHeaderView(headerView);

        adapter = new MsgListAdapter(this);
        listView.setAdapter(adapter);
    }

    protected void onStart() {
        super.onStart();
        if (adapter != null) {
            // Redraws existing rows on every return to the foreground without fetching again.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent while the screen is open fetches the list again through the refresh path.
        refreshList.startRefresh();
    }

    /**
     * 消息列表统一一个，数据统一一次请求，然后都存入本地缓存 读数据也是统一在获取到数据后，读本地缓存文件，若有则直接显示
     */
    private void loadInitialData() {
        showMessages(CacheManager.getInstance().getMsgList());
        requestMessages();
    }

    private void showMessages(MsgListEntity entity) {
        // 本地无缓存，且无网络，提示无网络时，没有下拉
        if (!NetworkUtils.isNetworkAvailable() && entity == null && adapter.isEmpty()) {
            loadingHelper.showNetworkError();
        } else {
            // A null entity while online, or while rows are shown, changes nothing.
            if (entity != null) {
                if (pageNumber == 1) {
                    adapter.clear();
                } else {
                    // Loading a later page first marks the rows already shown as read, then
                    // appends the new page.
                    adapter.markAllRead();
                }
                if (entity.getMessages().size() > 0) {
                    adapter.addAll(entity.getMessages());
                }
            }

        }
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

    public void requestMessages() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userID", CacheManager.getInstance().getUserOrDefault().getUserId());
        params.put("page", pageNumber + "");
        // Snapshot of the page this request is for. The callbacks compare it with pageNumber to
        // discard stale replies, such as a page-2 reply arriving after a refresh reset pageNumber
        // to 1.
        final int requestedPage = pageNumber;
        String url = "https://api.rentals.example/message/list";
        NetworkClient.postWithFallback(null, url, params, new ApiCallback<MsgListEntity>(MsgListEntity.class) {

            public void onEntity(MsgListEntity entity) {
                if (requestedPage != pageNumber) {
                    return;
                }
                showMessages(entity);
                // True once the last page is loaded, for example page 2 of 2; the text depends on
                // whether the list is empty.
                refreshList.showFooter(pageNumber >= entity.getPageCount(),
                        getString(adapter.isEmpty() ? R.string.no_more_message : R.string.message_no_more));
                loadingHelper.hideLoading();
            };

            public void onError(int code, String message) {
                // Rolls back the load-more increment only if this request is still the current
                // page and is past page 1.
                if (requestedPage > 1 && requestedPage == pageNumber) {
                    pageNumber--;
                }
                DialogUtils.showToast(Act_MsgCenter.this, message);
                refreshList.refreshFooter();
                loadingHelper.hideLoading();
            }

            public void onRawResponse(String response) {
                // Only a first-page reply that arrives while still on page 1 replaces the cache,
                // so later pages never overwrite it.
                if (requestedPage == 1 && pageNumber == 1) {
                    // 设置为已读状态1001
                    response = response.replace("\"read\":1000", "\"read\":1001");
                    CacheManager.getInstance().saveMsgList(response);
                }
            };

            @Override
            public Dialog getDialog() {
                return null;
            };

        });
    }

    @Override
    public void onRefreshStarted() {
        // Offline, the spinner stops and the current rows, cached or not, stay on screen.
        if (!NetworkUtils.isNetworkAvailable()) {
            refreshList.setRefreshing(false);
        } else {
            pageNumber = 1;
            adapter.clear();
            requestMessages();
        }
    }

    @Override
    public void onLoadMore() {
        // Advanced before the request; a failed reply for this page rolls it back in onError.
        pageNumber++;
        requestMessages();
    }
}
