/*
 * Pull-to-refresh wrapper around an inflated ListView that also drives paging through two footers,
 * a loading footer and an end-of-list footer. A pull, or a call to startRefresh, removes both
 * footers and sends onRefreshStarted. The caller then loads data and calls showFooter or
 * setNoMore, which stops the spinner and attaches exactly one footer. When scrolling stops at the
 * last row while the loading footer is on screen, onLoadMore is sent.
 */
package com.ralsatia.ralsatia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;

/**
 * Describe: 下拉刷新listView
 */
public class SwipeRefreshListView extends SwipeRefreshLayout implements SwipeRefreshLayout.OnRefreshListener {
    private ListView listView;

    private View loadingFooter;
    private View noMoreFooter;
    private TextView noMoreText;

    private int dividerHeight;
    private LoadListener scrollListener;

    private Context context;
    private boolean noMore;

    public SwipeRefreshListView(Context context) {
        this(context, null);
    }

    public SwipeRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(attrs);
    }

    public void setOnScrollChangeListener(LoadListener listener) {
        this.scrollListener = listener;
    }

    private void initView(AttributeSet attrs) {

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SwipeRefreshListView);
            // The first styleable entry is read as pixels; the height stays 0 when no attributes
            // are given.
            dividerHeight = ta.getDimensionPixelOffset(0, 0);
            ta.recycle();
        }

        inflate(context, R.layout.view_swipe_refresh_listview, this);
        setOnRefreshListener(this);
        listView = (ListView) findViewById(R.id.listview_swiperefresh);
        // The footers are inflated without a parent so they can be added to and removed from the
        // list repeatedly.
        noMoreFooter = inflate(context, R.layout.footerview_nomore, null);
        loadingFooter = inflate(context, R.layout.footerview_loading, null);
        noMoreText = (TextView) noMoreFooter.findViewById(R.id.tv_footerview_nomore);

        listView.setDividerHeight(dividerHeight);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // Once a footer is attached, the list's adapter count includes it. With 20
                        // rows plus the loading footer the count is 21, so the check passes when
                        // position 20, the footer itself, is last visible. The isShown test stops
                        // this from firing while the no-more footer is attached.
                        if (listView.getLastVisiblePosition() == (listView.getAdapter().getCount() - 1) && loadingFooter.isShown()) {
                            if (scrollListener != null) {
                                scrollListener.onLoadMore();
                            }
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

    }

    public ListView getListView() {
        return listView;
    }

    @Override
    public void onRefresh() {
        // Both footers are removed so no paging footer shows while the list is reloading.
        listView.removeFooterView(noMoreFooter);
        listView.removeFooterView(loadingFooter);
        setProgressViewOffset(false, 0, getResources().getDimensionPixelOffset(R.dimen.default_padding_15dp));
        setRefreshing(true);
        if (scrollListener != null) {
            scrollListener.onRefreshStarted();
        }
    }

    public void refreshFooter() {
        setNoMore(noMore);
    }

    public void setNoMore(boolean noMore) {
        showFooter(noMore, "");
    }


    public void showFooter(boolean noMore, String text) {
        // The flag is stored so refreshFooter can reapply the same state later.
        this.noMore = noMore;
        if (isRefreshing()) {
            setRefreshing(false);
        }
        // Removing both footers before adding one keeps at most one footer attached, even across
        // repeated calls.
        listView.removeFooterView(noMoreFooter);
        listView.removeFooterView(loadingFooter);
        if (noMore) {
            listView.addFooterView(noMoreFooter);
            noMoreText.setText(text);
        } else {
            listView.addFooterView(loadingFooter);
        }
    }

    /**
     * Runs the same path as a user pull, including the onRefreshStarted callback.
     */
    public void startRefresh() {
        onRefresh();
    }


    public interface LoadListener {
        void onLoadMore();

        void onRefreshStarted();
    }
}
