/*
 * Shows a pull-to-refresh list of car introduction entries fetched from the server. onCreate wires
 * the views through initViews, turns on the refresh spinner and calls loadList. Pull-to-refresh
 * and the loading container's retry action reuse the same loadList. The request callback calls
 * finishRefresh first on both outcomes, then either rebuilds the adapter in showList or shows the
 * error message as a toast. Taps are forwarded to the tapped item's own onItemClick, so each entry
 * decides what a click does.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.adapter.PersonCenterAdapter;
import com.ralsatia.ralsatia.bean.CarIntroductionListEntity;
import com.ralsatia.ralsatia.network.ApiCallback;
import com.ralsatia.ralsatia.network.LoadingController;
import com.ralsatia.ralsatia.network.NetworkClient;
import com.ralsatia.ralsatia.ui.BaseActivity;
import com.ralsatia.ralsatia.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 车辆介绍列表页面
 */
public class Act_CarIntroList extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    private SwipeRefreshLayout refreshLayout;
    private PersonCenterAdapter adapter;
    private TextView titleText;
    private ImageView backButton;
    /**
     * Controls the loading and retry container; loadList passes it to NetworkClient, so it must
     * exist before the first request is sent.
     */
    private LoadingController loadingHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction_list);
        // initViews must run first because it assigns refreshLayout and loadingHelper, which the
        // next statements and loadList dereference.
        initViews();
        // Posted so setRefreshing runs once the view is attached and laid out, letting the spinner
        // show during the first load.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        loadList();
    }

    private void initViews() {
        loadingHelper = new LoadingController(this, findViewById(R.id.loading_container));
        loadingHelper.setRetryListener(new LoadingController.RetryListener() {
            @Override
            public void onRetry() {
                loadList();
            }
        });

        titleText = (TextView) findViewById(R.id.top_title_title);
        backButton = (ImageView) findViewById(R.id.top_title_back);

        titleText.setText(R.string.title_car_introduction);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_list);
        // A pull reloads the whole list; showList clears the adapter before refilling it, so
        // repeated refreshes do not duplicate rows.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                loadList();
            }
        });
        listView = (ListView) findViewById(R.id.introduction_listview);
        adapter = new PersonCenterAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private void loadList() {
        String reqUrl = "https://api.rental.example/car/introduction/list";
        // Sends no parameters. getDialog returns null, so no dialog is handed to the callback, and
        // progress here relies on the spinner and loadingHelper.
        NetworkClient.post(loadingHelper, reqUrl, null,
                new ApiCallback<CarIntroductionListEntity>(CarIntroductionListEntity.class) {
                    @Override
                    public void onEntity(CarIntroductionListEntity data) {
                        finishRefresh();
                        showList(data);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        finishRefresh();
                        DialogUtils.showToast(Act_CarIntroList.this, msg);
                    }

                    @Override
                    public Dialog getDialog() {
                        return null;
                    }
                });
    }

    /**
     * Runs on both success and error, so the spinner and loading container are taken down after
     * any response; the isRefreshing check skips the call when the spinner is already off.
     */
    private void finishRefresh() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        loadingHelper.hideLoading();
    }

    /**
     * With null data nothing changes and the previous rows stay. Otherwise the adapter is cleared
     * and refilled with a type 2 placeholder at position 0 followed by every introduction in
     * server order. Example: three introductions give four rows; positions 1 to 3 hold them and
     * only position 3 is set to type 1.
     */
    private void showList(CarIntroductionListEntity data) {
        if (data != null) {
            adapter.clear();
            List<Act_PersonCenter.MenuItem> list = new ArrayList<>();
            // 占位Item
            list.add(0, new Act_PersonCenter.MenuItem() {
                @Override
                public CharSequence getTitle() {
                    return null;
                }

                @Override
                public Drawable getIcon() {
                    return null;
                }

                @Override
                public CharSequence getSubtitle() {
                    return null;
                }

                @Override
                public int getType() {
                    return 2;
                }

                @Override
                public void onItemClick() {

                }
            });
            // 最后一个Item使用类型1
            if (!data.getIntroductions().isEmpty()) {
                // Changes the entity in place. With an empty list this step is skipped and the
                // adapter receives only the placeholder.
                data.getIntroductions().get(data.getIntroductions().size() - 1).setType(1);
            }
            for (Act_PersonCenter.MenuItem item : data.getIntroductions()) {
                list.add(item);
            }
            adapter.addAll(list);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Bounds check against the adapter count before dispatch; tapping the placeholder at
        // position 0 runs its empty onItemClick.
        if (position >= 0 && position < adapter.getCount()) {
            adapter.getItem(position).onItemClick();
        }
    }
}
