/*
 * Shows the details of a finished rental order: it reads the order id from the intent, posts it
 * with the cached user id, and fills the text views from the returned order. initViews must run
 * before getData, because the callback writes into the views that initViews looks up. An order
 * with status code "100" or without a use time shows only the cancel notice. Any other order also
 * shows mileage, duration, amount paid, coupon and the two cost periods. Back reopens Act_Main
 * first unless the tour list opened this screen, and the retry view repeats the request.
 */
package com.ralsatia.ralsatia.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsatia.ralsatia.R;
import com.ralsatia.ralsatia.bean.OrderEntity;
import com.ralsatia.ralsatia.bean.OrderItemEntity;
import com.ralsatia.ralsatia.network.ApiCallback;
import com.ralsatia.ralsatia.network.LoadingController;
import com.ralsatia.ralsatia.network.NetworkClient;
import com.ralsatia.ralsatia.ui.BaseActivity;
import com.ralsatia.ralsatia.ui.dialog.LoadingDialog;
import com.ralsatia.ralsatia.util.CacheManager;
import com.ralsatia.ralsatia.util.CommonUtils;
import com.ralsatia.ralsatia.util.DialogUtils;

import java.util.HashMap;

/**
 * 已完成的行程详单页面
 */
public class Act_MyTourDetail extends BaseActivity implements View.OnClickListener,
        LoadingController.RetryListener {
    private TextView topTitleView;
    private ImageView topBackView;
    private TextView topRightView;
    private TextView tv_carNo;
    private TextView tv_carType;
    private TextView tv_startTime;
    private TextView tv_takeCarLoc;
    private TextView tv_range;
    private TextView tv_totalTime;
    private TextView tv_price;
    private TextView tv_coupon;
    private TextView tv_cancel;
    private TextView tv_day_time;
    private TextView tv_day_price;
    private TextView tv_night_time;
    private TextView tv_night_price;
    private LinearLayout layout_timePrice;
    /**
     * A scratch value reused for each field in setData. It holds no state between calls.
     */
    private SpannableString spannableString;
    private LoadingDialog loadingView;
    /**
     * The in-page loading and retry view over R.id.loading_container. The request reports to it,
     * and it calls onRetry.
     */
    private LoadingController helper;
    private String orderId;
    private int from;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // The layout must be set before initViews, since every findViewById there reads from it.
        setContentView(R.layout.tourdetail_finish);
        initViews();
        orderId = getIntent().getStringExtra("order_id");
        // Callers that leave out "key_is_from_list" get 0, and 0 makes back navigation reopen
        // Act_Main. The tour list passes true (1) so back just returns to the list.
        from = getIntent().getBooleanExtra("key_is_from_list", false) ? 1 : 0;
        // With no order id, no request is made and the views keep only their layout text.
        if (!TextUtils.isEmpty(orderId)) {
            getData();
        }
    }

    /**
     * 初始化各控件
     * 
     */
    private void initViews() {
        // A modal loading dialog. getDialog hands it to the request callback, while helper covers
        // the in-page loading state.
        loadingView = new LoadingDialog(this);
        helper = new LoadingController(this, findViewById(R.id.loading_container));
        helper.setRetryListener(this);
        topTitleView = (TextView) findViewById(R.id.top_title_title);
        topBackView = (ImageView) findViewById(R.id.top_title_back);
        topRightView = (TextView) findViewById(R.id.top_title_right);
        // The right title button opens the call dialog. Its icon comes from a background drawable,
        // not from text.
        topRightView.setVisibility(View.VISIBLE);
        topRightView.setBackgroundResource(R.drawable.icon_custom);
        topTitleView.setText("租赁详情");
        topBackView.setOnClickListener(this);
        topRightView.setOnClickListener(this);
        tv_carNo = (TextView) findViewById(R.id.tv_finishtour_cartno);
        tv_carType = (TextView) findViewById(R.id.tv_finishtour_cartype);
        tv_startTime = (TextView) findViewById(R.id.tv_finishtour_start);
        tv_takeCarLoc = (TextView) findViewById(R.id.tv_finishtour_takecarloc);
        tv_range = (TextView) findViewById(R.id.tv_finishtour_range);
        tv_totalTime = (TextView) findViewById(R.id.tv_finishtour_totaltime);
        tv_price = (TextView) findViewById(R.id.tv_finishtour_price);
        tv_coupon = (TextView) findViewById(R.id.tv_finishtour_coupon);
        tv_cancel = (TextView) findViewById(R.id.tv_finishtour_cancel);
        tv_day_time = (TextView) findViewById(R.id.tv_finishtour_day_time);
        tv_day_price = (TextView) findViewById(R.id.tv_finishtour_day_price);
        tv_night_time = (TextView) findViewById(R.id.tv_finishtour_night_time);
        tv_night_price = (TextView) findViewById(R.id.tv_finishtour_night_price);
        layout_timePrice = (LinearLayout) findViewById(R.id.layout_finishtour_timeprice);
    }

    /**
     * 获取数据
     * 
     */
    private void getData() {
        HashMap<String, String> params = new HashMap<String, String>();
        // The server gets the cached user id along with the order id.
        params.put("userID", CacheManager.getInstance().getUserID());
        params.put("orderID", orderId);
        NetworkClient.postWithFallback(helper, "http://rental.example/api/order/getRentOrder", params,
                new ApiCallback<OrderItemEntity>(OrderItemEntity.class) {

            @Override
            public void onEntity(OrderItemEntity entity) {
                helper.hideLoading();
                // setData returns without touching any view when the response carries no order.
                setData(entity.getOrder());
            }

            @Override
            public void onError(int errorType, String msg) {
                // A failed request only hides the loading view and shows the message as a toast.
                // The views keep their layout text.
                helper.hideLoading();
                DialogUtils.showToast(Act_MyTourDetail.this, msg);
            }

            @Override
            public Dialog getDialog() {
                return loadingView;
            }
        });
    }

    /**
     * 设置数据
     * 
     * @param order
     */
    private void setData(OrderEntity order) {
        if (order != null) {
            // Each value is appended after whatever text the layout already gave the view, and is
            // coloured black so it stands apart from that text. Every getter used here must return
            // non-null text, because SpannableString cannot wrap null.
            spannableString = new SpannableString(order.getCarNumber());
            spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spannableString.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tv_carNo.append(spannableString);
            spannableString = new SpannableString(order.getCarModel());
            spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spannableString.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tv_carType.append(spannableString);
            spannableString = new SpannableString(order.getCreateTime());
            spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spannableString.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tv_startTime.append(spannableString);
            spannableString = new SpannableString(order.getPickUpStationAddress());
            spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spannableString.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tv_takeCarLoc.append(spannableString);
            // A status code of "100" or an empty use time means no trip took place. Only the
            // cancel notice is made visible, and the mileage, time and price rows stay hidden.
            if ("100".equals(order.getStatusCode()) || TextUtils.isEmpty(order.getUseTime())) {
                tv_cancel.setVisibility(View.VISIBLE);
            } else {
                // This block is hidden by default and made visible only when the order has usage
                // to report.
                layout_timePrice.setVisibility(View.VISIBLE);
                spannableString = new SpannableString(order.getMileageText());
                spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spannableString.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                tv_range.append(spannableString);
                spannableString = new SpannableString(order.getOffsetText());
                spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spannableString.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                tv_totalTime.append(spannableString);
                spannableString = new SpannableString(order.getTotalPaidText());
                // The amount paid is the one value coloured with R.color.red_undeal instead of
                // black.
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_undeal)), 0, spannableString.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                tv_price.append(spannableString);
                // The coupon text is appended as plain text, without a colour span.
                tv_coupon.append(order.getCouponText());
                // The "first" cost pair fills the day row and the "second" pair fills the night
                // row. Each pair is a time value and an amount.
                spannableString = new SpannableString(order.getFirstCostFen());
                spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spannableString.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                tv_day_time.append(spannableString);
                spannableString = new SpannableString(order.getFirstCostAmount());
                spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spannableString.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                tv_day_price.append(spannableString);
                spannableString = new SpannableString(order.getSecondCostFen());
                spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spannableString.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                tv_night_time.append(spannableString);
                spannableString = new SpannableString(order.getSecondCostAmount());
                spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spannableString.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                tv_night_price.append(spannableString);
            }
        }
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.top_title_back:
                // Act_Main is started before finish, so when the screen was not opened from the
                // list, leaving it lands on the home screen instead of an empty task.
                if (from == 0) {
                    gotoMainActivity();
                }
                finish();
                break;
            case R.id.top_title_right:
                CommonUtils.showCallDialog(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Does the same as the title back button. The super call then finishes this activity.
        if (from == 0) {
            gotoMainActivity();
        }
        super.onBackPressed();
    }

    /**
     * 跳转到首页
     */
    private void gotoMainActivity() {
        Intent intent = new Intent(this, Act_Main.class);
        // FLAG_ACTIVITY_CLEAR_TOP drops every activity above an existing Act_Main in the task.
        // Leaving goes back to the home screen, not to the screen that launched this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * LoadingController calls this to retry, and it repeats the same request for the same order id.
     */
    @Override
    public void onRetry() {
        getData();
    }
}
